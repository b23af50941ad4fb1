package galrofen.de.broker.model.book;

/**
 * Body of a booking by licence plate. No caller fills it: the call is declared but the app never
 * makes it, so it has no fields yet.
 */
public class BookByLicensePlateRequest {
}

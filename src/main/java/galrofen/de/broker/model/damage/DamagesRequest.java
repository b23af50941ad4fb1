package galrofen.de.broker.model.damage;

/**
 * Body of a damage report by licence plate. No caller fills it: the call is declared but the app
 * never makes it, so it has no fields yet.
 */
public class DamagesRequest {
}

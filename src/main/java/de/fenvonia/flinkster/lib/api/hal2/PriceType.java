/*
 * Parses a price from a SOAP response and formats it for display. The hourly amount in cents is
 * read, and a per-minute amount is derived from it once at read time; both format methods share
 * the same currency handling.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class PriceType extends HAL2Object implements Serializable
{

    private static final long serialVersionUID = -6055897919636865555L;
    /**
	 * Preis in Cent pro Stunde.
	 */
	public int amount;
	/**
	 * Preis in Cent pro Minute.
	 */
	public int minuteAmount;
	
	/**
	 * Währung.
	 */
	public String currency;
	
	public PriceType(SoapObject response)
	{
		super(response);
	}

	@Override
	protected String getDefaultName()
	{
		return "PriceType";
	}

	@Override
	protected void readFromResponse(SoapObject response)
	{
		amount = response.getIntProperty("amount");
		// Integer division truncates: 250 cents per hour gives 4 cents per minute, not 4.16.
		minuteAmount = amount / 60;
		currency = response.getStringProperty("currency");
	}

    public String hourlyString()
    {
        String cur = currency;
        if (currency.equalsIgnoreCase("EUR"))
            cur = "€";
        // Turns cents into units with two decimals after a leading space, e.g. 250 with "EUR"
        // gives " 2.50 €", with the decimal separator of the default locale; currency must be
        // non-null here.
        return String.format(" %.2f %s", amount / 100f, cur);
    }

    public String minuteString()
    {
        String cur = currency;
        if (currency.equalsIgnoreCase("EUR"))
            cur = "€";
        return String.format(" %.2f %s", minuteAmount / 100f, cur);
    }

    @Override
    public String toString()
    {
        return hourlyString();
    }

}

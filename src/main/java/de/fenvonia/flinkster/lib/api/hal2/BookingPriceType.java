package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * Every cost is optional. Fields absent from the response stay null, so callers must null-check
 * each one.
 */
public class BookingPriceType extends HAL2Object implements Serializable
{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * costs per time unit
	 */
	public PriceType timeCost;
	
	/**
	 * costs per km
	 */
	public PriceType kmCost;
	
	/**
	 * costs for canceling the booking
	 */
	public PriceType cancelationCost;
	
	/**
	 * costs for making changes to the booking
	 */
	public PriceType changeCost;
	
	/**
	 * costs for making changes to an individual booking (if available)
	 */
	public PriceType changeCostIndividually;
	
	/**
	 * fixed and product specific costs for the booking, e.g. booking fee
	 */
	public PriceType bookingCost;
	
	public BookingPriceType(SoapObject soap)
	{
		super(soap);
	}
	
	@Override
	protected void readFromResponse(SoapObject soap)
	{
		// Each PriceType is built only when its element is present.
		SoapObject sub = (SoapObject) soap.getPropertyOrNull("timeCost");
		if (sub != null)
		{
			this.timeCost = new PriceType(sub);
		}
		
		sub = (SoapObject) soap.getPropertyOrNull("kmCost");
		if (sub != null)
		{
			this.kmCost = new PriceType(sub);
		}
		
		sub = (SoapObject) soap.getPropertyOrNull("cancelationCost");
		if (sub != null)
		{
			this.cancelationCost = new PriceType(sub);
		}
		
		sub = (SoapObject) soap.getPropertyOrNull("changeCost");
		if (sub != null)
		{
			this.changeCost = new PriceType(sub);
		}
		
		sub = (SoapObject) soap.getPropertyOrNull("changeCostIndividually");
		if (sub != null)
		{
			this.changeCostIndividually = new PriceType(sub);
		}
		
		sub = (SoapObject) soap.getPropertyOrNull("bookingCost");
		if (sub != null)
		{
			this.bookingCost = new PriceType(sub);
		}
		
	}
	
	@Override
	protected String getDefaultName()
	{
		return "BookingPriceType";
	}
	
}

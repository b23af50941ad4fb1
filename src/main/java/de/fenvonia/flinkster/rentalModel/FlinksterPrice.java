/*
 * Immutable price with a type, interval, gross amount, currency, tax rate and a preferred flag. It
 * is built either from explicit values or from an API Price, and carried through a Parcel in a
 * fixed field order.
 */
package de.fenvonia.flinkster.rentalModel;

import android.os.Parcel;

import galrofen.de.broker.model.proposal.Price;

 public class FlinksterPrice extends FlinksterFromAPIng {
	
	/**
	 * Shared placeholder for a missing price: empty type and currency, interval -1, zero amounts
	 * and not preferred.
	 */
	public static final FlinksterPrice NULL_PRICE= new FlinksterPrice("",-1l,0.0,"",0d,false);

	private final String priceType;
	private final long interval;
	private final double grossAmount;
	private final String currency;
	private final double taxRate;
	private final boolean preferredPrice;

	public FlinksterPrice(String priceType, long interval, double grossAmount, String currency, double taxRate, boolean preferredPrice) {
		this.priceType = priceType;
		this.interval = interval;
		this.grossAmount = grossAmount;
		this.currency = currency;
		this.taxRate = taxRate;
		this.preferredPrice = preferredPrice;
	}

	/**
	 * Copies every field from the API price, which must not be null.
	 */
	public FlinksterPrice(Price price){
        this.priceType = price.getPriceType();
        this.interval = price.getInterval();
        this.grossAmount = price.getGrossAmount();
        this.currency = price.getCurrency();
        this.taxRate = price.getTaxRate();
        this.preferredPrice = price.isPreferredPrice();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(priceType);
        dest.writeLong(interval);
        dest.writeDouble(grossAmount);
        dest.writeString(currency);
        dest.writeDouble(taxRate);
        // The flag travels as one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte((byte) (preferredPrice ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: type, interval, amount,
     * currency, tax rate, flag. Changing one side alone would shift every later value.
     */
    protected FlinksterPrice(Parcel in) {
        priceType = in.readString();
        interval = in.readLong();
        grossAmount = in.readDouble();
        currency = in.readString();
        taxRate = in.readDouble();
        preferredPrice = in.readByte() != 0;
    }

    public static final Creator<FlinksterPrice> CREATOR = new Creator<FlinksterPrice>() {
        @Override
        public FlinksterPrice createFromParcel(Parcel in) {
            return new FlinksterPrice(in);
        }

        @Override
        public FlinksterPrice[] newArray(int size) {
            return new FlinksterPrice[size];
        }
    };

	public String getPriceType() {
		return this.priceType;
	}

	public long getInterval() {
		return this.interval;
	}

	public double getGrossAmount() {
		return this.grossAmount;
	}

	public String getCurrency() {
		return this.currency;
	}

	public boolean isPreferredPrice() {
		return this.preferredPrice;
	}
}

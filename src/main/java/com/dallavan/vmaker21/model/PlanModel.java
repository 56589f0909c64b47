/*
 * Describes one purchasable subscription plan: its count and time unit, price, best-value rank,
 * offer index and the billing library's ProductDetails. A plan is either built from explicit
 * values or parsed from a billing period string. It can be parcelled without its ProductDetails. A
 * static helper orders a list of plans by best-value rank.
 */
package com.dallavan.vmaker21.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.billingclient.api.ProductDetails;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlanModel implements Parcelable {
    /**
     * Unit codes stored in dateUnit; the period parser sets only UNIT_MONTH or UNIT_YEAR.
     */
    public static final int UNIT_MONTH = 1;
    public static final int UNIT_WEEK = 3;
    public static final int UNIT_YEAR = 2;
    public static final int UNIT_NONE = 0;
    public static final int UNIT_DAY = 1;
    public String billingPeriod;
    public int bestValue;
    public String count;
    public int dateUnit;
    public String price;
    public int indexOffer;
    /**
     * productDetails is not written to the parcel, so it is null on a plan rebuilt from a Parcel.
     */
    public ProductDetails productDetails;

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(billingPeriod);
        parcel.writeInt(bestValue);
        parcel.writeString(count);
        parcel.writeInt(dateUnit);
        parcel.writeString(price);
        parcel.writeInt(indexOffer);
    }

    public PlanModel() {
    }

    /**
     * Leaves billingPeriod null because the count and unit are given directly.
     */
    public PlanModel(String count, int unit, String price, int bestValue, ProductDetails productDetails, int indexOffer) {
        this.count = count;
        this.dateUnit = unit;
        this.price = price;
        this.bestValue = bestValue;
        this.productDetails = productDetails;
        this.indexOffer = indexOffer;
    }

    public PlanModel(String billingPeriod, String price, int bestValue, ProductDetails productDetails, int indexOffer) {
        this.billingPeriod = billingPeriod;
        // the count is read from index 1 and the unit letter from index 2 of the period
        this.count = String.valueOf(billingPeriod.charAt(1));
        switch (billingPeriod.charAt(2)) {
            case 'M':
                this.dateUnit = UNIT_MONTH;
                break;
            case 'Y':
                this.dateUnit = UNIT_YEAR;
                break;
            // Any other unit letter leaves dateUnit at 0, which equals UNIT_NONE.
            default:
                break;
        }
        this.price = price;
        this.bestValue = bestValue;
        this.productDetails = productDetails;
        this.indexOffer = indexOffer;
    }

    public PlanModel(Parcel in) {
        billingPeriod = in.readString();
        bestValue = in.readInt();
        count = in.readString();
        dateUnit = in.readInt();
        price = in.readString();
        indexOffer = in.readInt();
    }

    public static final Creator<PlanModel> CREATOR = new Creator<PlanModel>() {
        @Override
        public PlanModel createFromParcel(Parcel in) {
            return new PlanModel(in);
        }

        @Override
        public PlanModel[] newArray(int size) {
            return new PlanModel[size];
        }
    };

    /**
     * Sorts in place with the smallest bestValue first. For example, ranks 3, 1 and 2 end up
     * ordered 1, 2, 3. A null list is left alone.
     */
    public static void sortByBestValue(List<PlanModel> list) {
        if (list == null) {
            return;
        }
        Collections.sort(list, new Comparator<PlanModel>() {
            @Override
            public int compare(PlanModel o1, PlanModel o2) {
                return new Integer(o1.getBestValue()).compareTo(new Integer(o2.getBestValue()));
            }
        });
    }

    public int getDateUnit() {
        return dateUnit;
    }

    public int getBestValue() {
        return bestValue;
    }

    public String getCount() {
        return count;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setDateUnit(int dateUnit) {
        this.dateUnit = dateUnit;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public int getIndexOffer() {
        return indexOffer;
    }
}

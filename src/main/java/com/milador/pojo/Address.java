/*
 * Holds a postal address and can be written to and read from a Parcel. It keeps the id twice, as a
 * string and as an int, and only the int constructor fills both. validateAddress checks the
 * required parts, toCSV joins all seven parts with pipes, and toString builds a multi-line label
 * that skips empty parts.
 */
package com.milador.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class Address implements Parcelable {
    private String addressId, addressLine1, addressLine2, street, city, state, country, zip;
    private int intAddressId;

    public Address(String addressId, String addressLine1, String addressLine2, String street,
                   String city, String state, String country, String zip) {
        this.addressId = addressId;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.street = street;
        this.city = city;
        this.state = state;
        this.country = country;
        this.zip = zip;
    }

    public Address(int intAddressId, String addressLine1, String addressLine2, String street,
                   String city, String state, String country, String zip) {
        // Both ids end up consistent: 7 gives addressId "7" and intAddressId 7. The other
        // constructors leave intAddressId at 0.
        this(String.valueOf(intAddressId), addressLine1, addressLine2, street, city, state, country, zip);
        this.intAddressId = intAddressId;
    }

    public Address(String addressLine1, String addressLine2, String street,
                   String city, String state, String country, String zip) {
        this(null, addressLine1, addressLine2, street, city, state, country, zip);
    }

    private Address(Parcel in) {
        // Reads eight strings and then one int, the exact order writeToParcel writes them;
        // changing one side without the other shifts every field.
        this(in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString());
        intAddressId = in.readInt();
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for (String s : new String[]{addressId, addressLine1, addressLine2, street, city, state, country, zip}) {
            dest.writeString(s);
        }
        dest.writeInt(intAddressId);
    }

    public String getAddressId() {
        return addressId;
    }

    public int getIntAddressId() {
        return intAddressId;
    }

    public void setIntAddressId(int intAddressId) {
        this.intAddressId = intAddressId;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getZip() {
        return zip;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public String validateAddress() {
        if (isEmpty(addressLine1)) return "Please enter Address Line 1";
        if (isEmpty(city)) return "Please enter City";
        if (isEmpty(state)) return "Please enter State";
        if (isEmpty(country)) return "Please enter Country";
        if (isEmpty(zip)) return "Please enter Zip";
        return "true";
    }

    public String toCSV() {
        // A null part shows as the text null, because string concatenation turns null into "null".
        return addressLine1 + "|" + addressLine2 + "|" + street + "|" + city + "|" + state + "|" + country + "|" + zip;
    }

    @Override
    public String toString() {
        // Example: city "Pune", state "MH" and zip "411001" give "Pune, MH - 411001". With no
        // state the place is the city alone, and with neither city nor state it becomes just the
        // zip.
        String place = isEmpty(state) ? city : isEmpty(city) ? state : city.trim() + ", " + state.trim();
        if (!isEmpty(zip)) {
            place = isEmpty(place) ? zip : place.trim() + " - " + zip.trim();
        }
        StringBuilder sb = new StringBuilder();
        for (String s : new String[]{addressLine1, addressLine2, street, place, country}) {
            if (!isEmpty(s)) {
                // Newlines go only between kept parts, so there is no leading or trailing newline,
                // and blank parts leave no empty line.
                sb.append(sb.length() > 0 ? "\n" : "").append(s.trim());
            }
        }
        return sb.toString();
    }
}

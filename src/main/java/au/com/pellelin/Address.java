/*
 * Holds a store's address text and phone; Gson sets the package-private fields by their names.
 */
package au.com.pellelin;

/**
 * A store's address, filled by Gson from the "address" object of a store search row.
 */
public class Address {
    String formattedAddress;
    String phone;

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getPhone() {
        return phone;
    }
}

/*
 * Value holder for one store row with getters for name, address and store number; Gson writes its
 * package-private fields under their own names, so renaming one changes the keys saved in
 * storeJson.
 */
package au.com.pellelin;

/**
 * One store search row. Gson writes these fields to "storeJson" when the store is chosen.
 */
public class store_model {
    Address address;
    boolean clickAndCollectEnabled;
    String name;
    String storeNumber;
    String url;

    public store_model(Address address, boolean clickAndCollectEnabled, String name, String storeNumber, String url) {
        this.address = address;
        this.clickAndCollectEnabled = clickAndCollectEnabled;
        this.name = name;
        this.storeNumber = storeNumber;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public Address getAddress() {
        return address;
    }

    public String getStoreNumber() {
        return storeNumber;
    }
}

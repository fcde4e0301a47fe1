/*
 * Holds one suburb row for myadapter: postcode, state code and suburb as strings, with getters and
 * setters.
 */
package au.com.pellelin;

public class model {
    String postcode;
    String stateIso;
    String suburb;

    public model(String postcode, String stateIso, String suburb) {
        this.postcode = postcode;
        this.stateIso = stateIso;
        this.suburb = suburb;
    }

    /**
     * Leaves every field null; a row bound while unset shows "null, ".
     */
    public model() {
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getStateIso() {
        return stateIso;
    }

    public void setStateIso(String stateIso) {
        this.stateIso = stateIso;
    }

    public String getSuburb() {
        return suburb;
    }

    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }
}

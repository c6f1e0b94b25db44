package de.lanlalio.purplekit;

/**
 * Base of the PurpleKit model objects: an object with an id.
 */
public abstract class PKObject {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

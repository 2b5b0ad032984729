package net.evredex.igas;

/**
 * An id with its description, for ItemCustomAdapter rows.
 */
public class Item {

    private String id;
    private String description;

    /**
     * In the printer list, id is the device MAC and description its name.
     */
    public Item(String id, String description) {
        this.id = id;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}

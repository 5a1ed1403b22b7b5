/*
 * Holds one face-panel entry, fixed at construction, that FaceConversionUtil builds from a table
 * line (or for the delete key) and FaceAdapter draws.
 */
package com.syvonex.wisdomforparents.face;

/** One emoji of the face panel: its drawable, its code in the text (e.g. "[表情1]") and file name. */
public class ChatEmoji {

    private int id;
    private String character;
    private String faceName;

    public ChatEmoji(int id, String character, String faceName) {
        this.id = id;
        this.character = character;
        this.faceName = faceName;
    }

    /** The drawable resource id; R.drawable.face_del_icon for the delete key. */
    public int getId() {
        return id;
    }

    /** The code put into the text; empty for the delete key. */
    public String getCharacter() {
        return character;
    }

    /**
     * The drawable name from the table line; "face_del_icon" for the delete key.
     */
    public String getFaceName() {
        return faceName;
    }
}

/*
 * Models a registration note as a title with its own color plus an ordered list of text chunks.
 * Each chunk carries its text, a type tag and a color. Instances travel through a Parcel:
 * writeToParcel writes the title, titleColor, a chunk count and then each chunk's three fields.
 * The Parcel constructor reads them back in that same order. Convenience constructors and addChunk
 * wrap plain strings as chunks with type "msg" and black color.
 */
package tw.com.quariren.QUAVIVEL.banner;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RegNoteMsg implements Parcelable {
    public static final Creator<RegNoteMsg> CREATOR = new Creator<RegNoteMsg>() {
        @Override
        public RegNoteMsg createFromParcel(Parcel source) {
            return new RegNoteMsg(source);
        }

        @Override
        public RegNoteMsg[] newArray(int size) {
            return new RegNoteMsg[size];
        }
    };
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<Chunk> getChunks() {
        return chunks;
    }

    public void setChunks(ArrayList<Chunk> chunks) {
        this.chunks = chunks;
    }

    /**
     * Starts empty, so addChunk works right after the no-argument constructor. setChunks can
     * replace it with null, which writeToParcel tolerates.
     */
    private ArrayList<Chunk> chunks = new ArrayList<>();

    public RegNoteMsg() {

    }

    /**
     * Each string becomes one default chunk, in array order. A null array throws
     * NullPointerException in the for-each loop.
     */
    public RegNoteMsg(String title, String[] chunks) {
        this.title = title;
        for(String str:chunks) this.chunks.add(new Chunk(str));
    }

    public void addChunk(String str){
        this.chunks.add(new Chunk(str));
    }

    /**
     * The read order title, titleColor, chunks must match writeToParcel. A fresh list replaces the
     * default before the chunks are read into it.
     */
    public RegNoteMsg(Parcel in) {
        this.title = in.readString();
        this.titleColor = in.readInt();
        this.chunks= new ArrayList<>();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            Chunk chunk = new Chunk();
            chunk.context = in.readString();
            chunk.type = in.readString();
            chunk.color = in.readInt();
            this.chunks.add(chunk);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(titleColor);
        // A null list is written as count 0, so the reading side rebuilds it as an empty list
        // rather than null.
        dest.writeInt(chunks == null ? 0 : chunks.size());
        if (chunks != null) {
            for (Chunk chunk : chunks) {
                dest.writeString(chunk.context);
                dest.writeString(chunk.type);
                dest.writeInt(chunk.color);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declared as a non-static inner class, so every Chunk is tied to an enclosing RegNoteMsg.
     * That is why the Parcel constructor can create chunks with a bare new Chunk().
     */
    public class Chunk {
        private String context,type;
        private int color;

        public String getContext() {
            return context;
        }

        public void setContext(String context) {
            this.context = context;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        /**
         * The type and color defaults match the no-argument constructor, so strings added through
         * addChunk get type "msg" and black text.
         */
        public Chunk(String context) {
            this.type = "msg";
            this.color = Color.BLACK;
            this.context = context;
        }

        public Chunk(){
            this.type = "msg";
            this.color = Color.BLACK;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * Field initializers run before constructor bodies, so red applies to objects built in code,
     * while the Parcel constructor replaces it with the written value.
     */
    private int titleColor = Color.RED;


}

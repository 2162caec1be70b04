package cn.m4399.operate;

/**
 * A cloud archive of the game: its index (the archive's type, one per slot), its title and its
 * data.
 */
public class Archive {
    public final int index;
    public final String title;
    public final String data;

    public Archive(int index, String title, String data) {
        this.index = index;
        this.title = title;
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints data whole, so a large save gives a long line.
        return "Archive{index=" + index + ", title='" + title + "', data='" + data + "'}";
    }
}

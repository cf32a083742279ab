package ZenriRel;

// A loaded script source: the path it came from and the line of that file where the script text starts.
public class Loader {
    public String path;
    public int firstLine;

    public Loader() {
    }

    public Loader(String path, int firstLine) {
        this.path = path;
        this.firstLine = firstLine;
    }
}

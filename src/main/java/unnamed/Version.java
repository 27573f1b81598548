/*
 * Holds a major.minor version that can be built from a string such as "2.3" and ordered against
 * another Version. Parsing falls back to 1.0 on any failure, on a major below 1 or on a negative
 * minor.
 */
package unnamed;

public final class Version implements Sortable {
    public int major = 1;
    public int minor = 0;

    public Version(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }
    
    public Version(String ver) {
        try {
            String[] num = Util.split(ver, '.');
            this.major = Integer.parseInt(num[0]);
            this.minor = Integer.parseInt(num[1]);
            if (this.major < 1 || this.minor < 0) {
                this.major = 1;
                this.minor = 0;
            }
        }
        catch (Exception e) {
            this.major = 1;
            this.minor = 0;
        }
    }

    public Version() {}

    public final int compareTo(Object v) {
        Version o = (Version) v;
        if (this.major != o.major) {
            // The major number decides first: comparing 2.1 with 1.9 returns 1 without looking at
            // the minor numbers.
            return this.major - o.major;
        }
        return this.minor - o.minor;
    }
    
    public final String toString() {
        return new StringBuffer().append(String.valueOf(this.major)).append(".").append(String.valueOf(this.minor)).toString();
    }
}

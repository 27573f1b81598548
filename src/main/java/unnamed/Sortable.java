package unnamed;

/**
 * Ordering used by QuickSort: negative, zero or positive as this sorts before, with or after o.
 */
public interface Sortable {
    public int compareTo(Object o);
}

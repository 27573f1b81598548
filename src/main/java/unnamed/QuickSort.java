/*
 * In-place quicksort of a Vector of Sortable elements, using the last element of each range as the
 * pivot. The same vector is returned.
 */
package unnamed;

import java.util.Vector;

public final class QuickSort
{
	public final static Vector sort(final Vector vec)
	{
		QuickSort.sortRange(vec, 0, vec.size() - 1);
		return (vec);
	}

	private static void sortRange(final Vector vec, final int a, final int b)
	{
		if (b > a)
		{
			final Sortable pivot = (Sortable)vec.elementAt(b);
			int i = a - 1;
			int j = b;

			// i moves right past elements the pivot compares greater than, and j moves left past
			// elements that compare greater than the pivot; j stops at 0.
			while (true)
			{
				while ((pivot.compareTo(vec.elementAt(++i)) > 0));

				while ((j > 0) && (pivot.compareTo(vec.elementAt(--j)) < 0));

				if (i >= j) break;

				QuickSort.swap(vec, i, j);
			}
			// The pivot is swapped into position i, which splits the range for the two recursive
			// calls.
			swap(vec, i, b);
			sortRange(vec, a, i - 1);
			sortRange(vec, i + 1, b);
		}
	}

	private static void swap(final Vector vec, final int i, final int j)
	{
		final Object temp = vec.elementAt(i);
		vec.setElementAt(vec.elementAt(j), i);
		vec.setElementAt(temp, j);
	}
}

package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/** Collects and prints metrics on the interning of extra-info attribute lists. */
class ExtraInfoMetrics {
  private final boolean interning;
  private final HashSet<String> internableNames;
  private final MetricsSink sink;

  private int itemsProcessed = 0;
  private int poolHits = 0;
  private int emptyItems = 0;

  // Per-attribute stats, indexed in parallel. Populated only when interning is on.
  private final ArrayList<String> attributeNames = new ArrayList<String>();
  private final ArrayList<HashSet<String>> attributeValues = new ArrayList<HashSet<String>>();
  private final ArrayList<Integer> appearances = new ArrayList<Integer>();
  private final HashMap<String, Integer> indexByName = new HashMap<String, Integer>();

  /**
   * Initializes the dataset-level metrics on processed items.
   *
   * @param interning = true, if the attribute info interning is enabled; otherwise, false
   * @param internableNames A set of internable attribute names
   * @param sink The sink to publish the counts to, or null
   */
  public ExtraInfoMetrics(boolean interning, HashSet<String> internableNames, MetricsSink sink) {
    this.interning = interning;
    this.internableNames = internableNames;
    this.sink = sink;
  }

  /** Counts a processed item. */
  public void countItem() {
    itemsProcessed++;
  }

  /** Counts a pool hit (a reused item). */
  public void countPoolHit() {
    poolHits++;
  }

  /** Counts an item that is processed and has nothing interned. */
  public void countEmpty() {
    emptyItems++;
  }

  /**
   * Records the individual processed items and makes an aggregate dataset-level metrics out of them
   *
   * @param kvpList The list of Key-Value pairs to process
   */
  public void recordItems(ArrayList<String> kvpList) {
    // A null list is ignored, as is every call when there is neither a sink nor interning.
    if (kvpList == null || (sink == null && !interning)) return;

    int size = kvpList.size();
    // The list alternates key and value; a trailing key without a value is skipped, e.g. size 5
    // handles pairs at 0 and 2 only.
    for (int i = 0; i + 1 < size; i += 2) {
      String key = kvpList.get(i);
      if (sink != null) {
        sink.recordAttribute(key);
      }

      if (interning) {
        // Only calculate attribute value statistics when interning is on
        String value = kvpList.get(i + 1);
        Integer indexObject = indexByName.get(key);
        int index;
        // A new key gets the next index in all three lists and in the map, keeping them aligned.
        if (indexObject == null) {
          index = attributeNames.size();
          attributeNames.add(key);
          attributeValues.add(new HashSet<String>());
          appearances.add(0);
          indexByName.put(key, index);
        } else {
          index = indexObject;
        }

        // The set counts distinct values; appearances counts every occurrence, duplicates
        // included.
        attributeValues.get(index).add(value);
        int currentNumberOfAppearances = appearances.get(index);
        appearances.set(index, currentNumberOfAppearances + 1);
      }
    }
  }

  /**
   * Publishes the pool hits, the pool size and the empty item count to the sink, if there is one.
   *
   * @param currentPoolSize The current size of the interning pool
   */
  public void reportCounts(int currentPoolSize) {
    if (sink != null) {
      sink.updateCounts(poolHits, currentPoolSize, emptyItems);
    }
  }

  /** Prints the dataset-level metrics on console with distinct value counts and reuse factors */
  public void printReport(int currentPoolSize) {
    // The printed total adds all three counters.
    int processed = itemsProcessed + poolHits + emptyItems;

    System.out.println("[ExtraInfoBuilder Metrics]");
    printRow("Items processed", "" + processed);
    printRow("Interned lists reused (pool hits)", "" + poolHits);
    printRow("Interned lists created (pool size)", "" + currentPoolSize);
    printRow("Items with nothing interned", "" + emptyItems);
    // Empty items are excluded from the rate, and the row is skipped when the divisor is 0.
    // Example: 30 items and 10 hits give 10/40 = 25.00%.
    if (itemsProcessed + poolHits > 0) {
      double reuseRate = (double) poolHits / (itemsProcessed + poolHits) * 100.0;
      printRow("Interned reuse rate", formatPercent(reuseRate) + "%");
    }

    // Per-attribute stats are only filled when interning is on, so the sections would be empty
    // otherwise.
    if (!interning) return;

    // Order attributes by reuse factor, highest first
    int[] order = rankOrder();

    printSection(order, true, "  Interned attributes (most reused first):");
    printSection(order, false, "  Not interned attributes - interning candidates (most reused first):");
  }

  /**
   * Selection sort, quadratic in the attribute count. On a full tie, the lower index stays first
   * because ranksHigher must be strictly true to replace it.
   */
  private int[] rankOrder() {
    int size = attributeNames.size();
    int[] order = new int[size];
    boolean[] assigned = new boolean[size];
    for (int i = 0; i < size; ++i) {
      int bestSoFar = -1;
      for (int j = 0; j < size; ++j) {
        if (!assigned[j] && (bestSoFar < 0 || ranksHigher(j, bestSoFar))) {
          bestSoFar = j;
        }
      }
      assigned[bestSoFar] = true;
      order[i] = bestSoFar;
    }
    return order;
  }

  /**
   * Prints the calculated statistics of is interned/not interned attributes to the console
   * 
   * @param order The order of the attribute to be printed
   * @param interned Indicates whether the attributes to be printed is interned
   * @param title The title of the section
   */
  private void printSection(int[] order, boolean interned, String title) {
    int printed = 0;
    for (int key : order) {
      String name = attributeNames.get(key);
      // Names are lowercased before the lookup, so internableNames must hold lowercase names to
      // match.
      if (internableNames.contains(Strings.toLowerCase(name)) != interned) continue;
      // The header is printed only before the first row, so a section with no rows prints nothing.
      if (printed++ == 0) {
        System.out.println(title);
        System.out.println("    " + padRight("Attribute")
            + Strings.pad("Distinct", 14, false)
            + Strings.pad("Appearances", 14, false)
            + Strings.pad("Reuse factor", 14, false));
      }
      int distinct = attributeValues.get(key).size();
      int totalAppearances = appearances.get(key);
      // redundancy = total value occurrences / distinct values ; larger means more reuse
      double redundancy = distinct > 0 ? (double) totalAppearances / distinct : 0;
      System.out.println("    "
          + padRight(name)
          + Strings.pad("" + distinct, 14, false)
          + Strings.pad("" + totalAppearances, 14, false)
          + Strings.pad(formatPercent(redundancy), 14, false));
    }
  }

  /** Formats {@code value} with two decimal places, e.g. 2.50, 3.14. */
  private static String formatPercent(double value) {
    // Boost precision and round
    long scaled = Math.round(value * 100);
    // Example: 2.5 scales to 250 and prints "2.50"; 3.14159 scales to 314 and prints "3.14".
    long integer = scaled / 100;
    long decimal = scaled % 100;
    // The hundredths are padded to two digits so that 2.05 does not print as "2.5".
    String decimalStr = decimal < 10 ? "0" + decimal : "" + decimal;
    return "" + integer + "." + decimalStr;
  }

  /** Prints a right aligned name-value pair */
  private static void printRow(String name, String value) {
    // Values sit in a 14-character column after a 40-character name; longer names are not cut.
    System.out.println("  " + padRight(name) + Strings.pad(value, 14, false));
  }

  /** Pads name to 40 chars */
  private static String padRight(String name) {
    StringBuilder currentString = new StringBuilder(name);
    while (currentString.length() < 40) {
      currentString.append(' ');
    }
    return currentString.toString();
  }

  // True if attribute a should come before b
  // Sorts in descending order using appearances per distinct value
  private boolean ranksHigher(int key1, int key2) {
    int key1Attributes = attributeValues.get(key1).size();
    int key2Attributes = attributeValues.get(key2).size();

    int key1Appearances = appearances.get(key1);
    int key2Appearances = appearances.get(key2);

    // Compares appearances per distinct value by cross-multiplying in long, avoiding division and
    // int overflow. Example: 6/2 against 9/3 gives 18 = 18, so 9 appearances ranks first.
    long crossA = (long) key1Appearances * key2Attributes;
    long crossB = (long) key2Appearances * key1Attributes;
    if (crossA != crossB) return crossA > crossB;

    // Tie-breaking is done in descending order using appearances
    return key1Appearances > key2Appearances;
  }
}

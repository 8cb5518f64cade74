package common;

import java.util.Comparator;

// Orders StationInfo entries by user name, ignoring case
public class AlphabeticComparator implements Comparator {

  public int compare(Object o1, Object o2) {
    // Anything that is not a StationInfo throws ClassCastException.
    return ((StationInfo)o1).getUserName().compareToIgnoreCase(((StationInfo)o2).getUserName());
  }
}

/*
 * Pairs an int with a display name; toString returns the name so lists show it, getData the int.
 */
package common;

public class SyncChoice {

    int data;
    String name;

    public SyncChoice(int _data, String _name) {
        data = _data;
        name = _name;
    }

    void putData(int _data) {
        data = _data;
    }

    void putName(String _name) {
        name = _name;
    }

    public int getData() {
        return data;
    }

    public String toString() {
        return name;
    }
}

/*
 * Plain data holder: an id that starts at -1, a name and a description.
 */
package welnomex;

public class Function {

    int id = -1;
    String name;
    String description;

}

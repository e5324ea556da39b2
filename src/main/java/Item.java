// One item: on the floor (slots 0-14 and 24-31), in the inventory (15-22) or in the floor slot (23)
public class Item
{
    /**
     * Kind 0 marks an empty slot, as the tests check.
     */
    int kind;
    int size;
    int strength;
    int row;
    int col;
}

// A monster on the map; tile is the map tile it stands on, direction the base of its sprite frames
public class Monster
{
    int tile;
    int row;
    int col;
    int direction;
    int moveTimer;
    int animFrame;
    int health;
    int attack;
    int maxHealth;
    int defense;
    boolean animated;

    public void reset ()
    {
        tile = 0;
        row = 0;
        col = 0;
        direction = 0;
        moveTimer = 0;
        animFrame = 0;
        health = 0;
        attack = 0;
        maxHealth = 0;
        defense = 0;
        animated = false;
    }

    public void spawn (int col, int row, int direction)
    {
        this.col = col;
        this.row = row;
        this.direction = direction;
        animFrame = 0;
        moveTimer = 16;
        animated = true;
    }
}

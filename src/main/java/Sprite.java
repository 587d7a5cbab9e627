/** Sprite Class
 */
public class Sprite
{

    public int x;
    public int y;
    public int kind;
    public int frame;
    public int width;
    public int height;
    public boolean alive;
    public int timer;

    public Sprite(int newX, int newY, int type, int randomFrame)
    {
        // Inputs are folded into range by absolute value and remainder: x 0 to 174, y 0 to 206,
        // kind 1 to 4, frame 1 to 12. For example, newX -180 gives 180 % 175 = 5.
        // Math.abs(Integer.MIN_VALUE) stays negative, so that one input gives a negative result.
        this.x = (Math.abs(newX)) % 175; // New x
        this.y = (Math.abs(newY)) % 207; // New y
        this.kind = ((Math.abs(type) % 4) + 1); // random type
        this.frame = ((Math.abs(randomFrame) % 12) + 1); // random frame
        this.alive = false;
        this.timer = 0;

        // set sprite length and width

        if (kind == 1)
        {
            // Each kind from 1 to 4 gets a fixed width and height, and kind is always in that
            // range here, so exactly one block runs.
            this.width = 16;
            this.height = 13;
        }

        if (kind == 2)
        {
            this.width = 25;
            this.height = 15;
        }
        if (kind == 3)
        {
            this.width = 33;
            this.height = 22;
        }
        if (kind == 4)
        {
            this.width = 25;
            this.height = 20;
        }

    }

  
    public Sprite(int kind)
    {
        // Only kind 0 sets anything, placing the diver at 88, 104 with size 15 by 24; any other
        // value leaves every field 0 or false.
        if (kind == 0)
        {
            this.x = 88; // New x
            this.y = 104; // New y
            this.kind = 0; // Diver is type 0
            this.frame = 0; // first frame
            this.width = 15;
            this.height = 24;
            this.timer = 0;
            this.alive = false;


        }       

    }

    public boolean collidesWith(Sprite sprite2)
    {
        boolean flag = false;
        // On each axis, a hit needs sprite2's left or top edge inside this sprite's span, or this
        // sprite's edge inside sprite2's span shortened by 15 pixels in x and 8 in y. Example:
        // this x 0, width 16 against sprite2 x 10 matches; against sprite2 x -20, width 30, 0 >
        // -20 + 30 - 15 = -5, so there is no hit in x. The test is not symmetric.
        if ((((x + width >= sprite2.x) && x <= sprite2.x) || ((x <= (sprite2.x + sprite2.width - 15)) && (x >= sprite2.x)))
                && (((y + height >= sprite2.y) && (y <= sprite2.y)) || ((y <= (sprite2.y + sprite2.height - 8)) && (y >= sprite2.y))))
        {
            flag = true;
        }
        return flag;
    }

    public void setX(int x)
    {
        // No range check is made, so values outside the constructor's ranges are kept as given.
        this.x = x;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getKind()
    {
        return kind;
    }

    public int getFrame()
    {
        return frame;
    }

    public void setFrame(int i)
    {
        frame = i;
    }

    public void setKind(int i)
    {
        kind = i;
    }

    public boolean isAlive()
    {
        return alive;
    }

    public void setAlive(boolean alive)
    {
        this.alive = alive;
    }

}

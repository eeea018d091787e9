/**
 * Static fields shared across the program, including the screen state code that gameMidlet sets to
 * 0, 3 and 8.
 */
public abstract class GameState
{ 
    
    public static boolean levelingUp=false;                        
    public static int screenHeight=208;   
    public static byte screenState;  
    
}

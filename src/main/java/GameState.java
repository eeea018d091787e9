/**
 * Shared static screen state; the midlet sets screenState to 0, 3 or 8.
 */
public abstract class GameState
{ 
    
    public static boolean paused=false;                        
    public static int limit=208;   
    public static byte screenState;  
    
}

/*
 * Sets up the game once when the phone starts it, then handles name entry for a new score.
 * startApp creates the canvas, prepares two sound players, shows the canvas, builds a form with a
 * name field and Submit and Cancel commands, and loads the score store. commandAction reads the
 * form: a valid name is stored with the canvas score and the high-score list is reordered.
 * GameState.screenState then tells the canvas which screen to draw. destroyApp stops sounds and
 * saves scores.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class gameMidlet extends MIDlet implements CommandListener
{
    public Display display;
    public GemCanvas gameCanvas;
    public ScoreStore scoreStore;

    public Form form;
    public Command submitCommand;
    public Command cancelCommand;
    
    public void startApp()
    {
        // The phone calls this again when it resumes the MIDlet after pauseApp; the game goes on.
        if (gameCanvas != null)
            return;
        display= Display.getDisplay(this);
        gameCanvas = new GemCanvas(this);
        // Screen state 0 is the first screen the canvas draws.
        GameState.screenState=0;
        gameCanvas.soundPlayer.preparePlayer(0);
	gameCanvas.soundPlayer.preparePlayer(1);
        display.setCurrent(gameCanvas);
        
        //form
        submitCommand = new Command("Submit",Command.OK, 1);
        cancelCommand = new Command("Cancel",Command.OK, 2);
	form = new Form("");
	// The field accepts at most 6 characters.
	gameCanvas.textField = new TextField("Enter Your Name", "", 6,TextField.ANY);
        gameCanvas.stringItem=new StringItem("", "");
        
        form.append(gameCanvas.textField);
        
        form.append(gameCanvas.stringItem);
        
	form.addCommand(submitCommand);
	form.addCommand(cancelCommand);
	
	
        form.setCommandListener(this);
        
        // If getInstance throws, the exception is only printed and scoreStore keeps its null
        // value.
        try {
            scoreStore = ScoreStore.getInstance(this);
        }
        catch(Exception e) {
             System.out.println("Exception while creating prefs  "+e);
        }
    }
    
    /**
     * Nothing is released on pause, so startApp's early return resumes with the same canvas and
     * players.
     */
    public void pauseApp() { }
    
    public void destroyApp(boolean unconditional) 
    {
        gameCanvas.soundPlayer.stopAll();
        try {
            
            // Any exception from saving is swallowed, so shutdown always completes.
            scoreStore.save();
        }
        catch (Exception e)
        {
            
        }
    }
    
    public void commandAction(Command c, Displayable d) {
        if (c == submitCommand) {
            String name;
            // trim drops leading and trailing spaces first, so only inner spaces count: " ab "
            // passes, "a b" gets the no-space alert.
            name = gameCanvas.textField.getString().trim();
            int spaceCount = 0;
            for(int i=0;i<name.length();i++)
            {
                if(name.charAt(i)==' ')
                    spaceCount++;
            }
            if(spaceCount==0)
            {
            if (name.equals("") || name.length()>6) {
                Alert alert = null;
                String msg;
                if(name.length()>6)
                    msg="Name should not be more than 6 characters.";
                else
                    msg="Your Name is blank";
                
                alert = new Alert("Alert", msg, null,
		    AlertType.CONFIRMATION);
                alert.setTimeout(Alert.FOREVER);
                // With no next screen given, the alert returns to the form when dismissed, so the
                // user can correct the name.
                display.setCurrent(alert);
                
            }
            else {
                
                scoreStore.addScore(name, gameCanvas.score);
                
                // These are array references, so sorting below also reorders the arrays held by
                // scoreStore.
                gameCanvas.scoreNames = scoreStore.names;
                gameCanvas.scoreValues = scoreStore.scores;
                
                // Counts leading non-null names, stopping at the first null or at 5.
                int count=0;
                while(gameCanvas.scoreNames[count]!=null)
                {
                    count++;
                    if(count==5)
                        break;
                    
                }
                
                int temp;
                String temp1;
                // Sorts the first count entries by score, highest first, and moves each name with
                // its score. Example: scores 10,30,20 become 30,10,20 on the first pass and
                // 30,20,10 on the second.
                for (int i=0;i<count-1;i++) {
                    for (int j=i+1;j<=count-1;j++) {
                       if (gameCanvas.scoreValues[j] > gameCanvas.scoreValues[i]) {
                          temp=gameCanvas.scoreValues[i];
                          gameCanvas.scoreValues[i]=gameCanvas.scoreValues[j];
                          gameCanvas.scoreValues[j]=temp;
                          
                          temp1=gameCanvas.scoreNames[i];
                          gameCanvas.scoreNames[i]=gameCanvas.scoreNames[j];
                          gameCanvas.scoreNames[j]=temp1;
                       }
                    }
                }
                
                // State 8 makes the canvas show the sorted list once it is displayed again.
                GameState.screenState=8;
                display.setCurrent(gameCanvas);
            }
            }
            else
            {
                Alert alert = null;
                alert = new Alert("Alert", "No Space is allowed", null,
		    AlertType.CONFIRMATION);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert);
            }
            // This runs after every Submit, even one that ended in an alert.
            if(gameCanvas.hasSave)
                gameCanvas.hasSave=false;
        }
         else if (c == cancelCommand) {
             // Cancel returns to state 3 and stores no score.
             GameState.screenState=3;
             display.setCurrent(gameCanvas);
             if(gameCanvas.hasSave)
                gameCanvas.hasSave=false;
         }
         // Runs after either command.
         gameCanvas.cursorY=54;
    }
}

/*
 * Plays looping background music through two Mobile Media players, one for menus and one for play,
 * each built from a bundled MIDI resource. preparePlayer builds a player, and startPlayer starts
 * it only when soundOn is set. restartSound calls stopAll, preparePlayer and startPlayer in that
 * order. A player must be built before it is started or stopped; otherwise the call throws, and
 * the catch only prints the exception.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer 
         {
       public GemCanvas canvas;
       public Player menuPlayer;
       public Player gamePlayer;
       public InputStream inputStream;
       public boolean soundOn;
       public int volume;
     
       public SoundPlayer(GemCanvas canvas)
       {
           this.canvas=canvas;
       }   
      
      /**
       * 0 builds the menu player and 1 the game player, both from the same file; other values do
       * nothing.
       */
      public final synchronized void preparePlayer(int code)
      {
          try{
          switch(code){
               case 0 :  
               // Case 0 falls through, so the code value itself becomes the player type passed to
               // createPlayer.
               case 1 : createPlayer("menu.mid",(byte)code);break; // music           
            
           }
          }catch(Exception e){System.out.println("Exception1111111:"+e);}
      }   
      
           

   private void createPlayer(String fileName,byte type) 
   {
                     try {
                       
    
    inputStream=getClass().getResourceAsStream(fileName);
    String cType = guessContentType(fileName);
    switch(type){
    case 0 :
                           // Closes any previous menu player so its resources are released before
                           // it is rebuilt.
                           if(menuPlayer!=null) menuPlayer.close();
                           menuPlayer=Manager.createPlayer(inputStream,cType);
                          // The player is realized before getControl so that the volume control is
                          // available.
                          menuPlayer.realize();
                          // Volume is the canvas sound level times 33, so level 3 gives 99 on the
                          // 0 to 100 volume scale.
                          volume=33* canvas.soundLevel;
                           VolumeControl v = (VolumeControl)menuPlayer.getControl("VolumeControl");
                           v.setLevel(volume);
                          // A loop count of -1 repeats the track until the player is stopped.
                          menuPlayer.setLoopCount(-1);
                          break;
   case 1 :
                           if(gamePlayer!=null) gamePlayer.close();
                           gamePlayer=Manager.createPlayer(inputStream,cType);
                         gamePlayer.realize();
                          volume=33* canvas.soundLevel;
                          v =(VolumeControl) gamePlayer.getControl("VolumeControl");
                         v.setLevel(volume);
                        gamePlayer.setLoopCount(-1);
                         break;
                         
                        
    
    }
   
    } 
		catch (Exception e) 
        {
				System.out.println("Exception  in sound "+e.toString());
        }
    }

private static String guessContentType(String fileName)
 {
        String type = null;
        // Maps the file extension to a MIME type; an unknown extension prints a message and
        // returns null.
        if (fileName.endsWith("wav")) 
          {
            type = "audio/x-wav";
         }
        else if (fileName.endsWith("jts")) 
         {
            type = "audio/x-tone-seq";
         }
        else if (fileName.endsWith("mid")) 
         {
            type = "audio/midi";
         }
       else if (fileName.endsWith("amr")) 
         {
            type = "audio/amr";
         }
        
       else 
         {
            System.out.println("Cannot guess content type from URL: "+fileName);
         }
      
       return type;

   
   }


    public final void startPlayer(byte code)
    {
       try
         {
          // With sound off, nothing starts, but the players stay built.
          if(!soundOn)
          return;
        switch(code){
         case 0 : menuPlayer.start();break;
        
         case 1 : gamePlayer.start(); break;
         }
         
        } 
          
         catch (Exception e) 
         {
               System.out.println("Error sound "+e.toString());
         }
     }

    public final void stopAll()
     {
       try 
        {
          // Expects both players to exist; if either is null, the exception ends the method and
          // the remaining calls are skipped.
          menuPlayer.deallocate();
          menuPlayer.stop();
          gamePlayer.deallocate();
          gamePlayer.stop();
         }catch (Exception e) 
         {
              System.out.println("Error stop sound  "+e.toString());
         }

      }
    /**
     * Rebuilds and starts the player chosen by code.
     */
    public final void restartSound(int code) 
                { stopAll();
                  preparePlayer(code);
                  startPlayer((byte)code);
                 
                  }

        }

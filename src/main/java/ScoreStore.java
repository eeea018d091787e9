/*
 * Keeps a five-entry high-score table of names and scores in memory and stores it as one record in
 * the "Gems" record store. getInstance builds the only instance, and its constructor runs load,
 * which creates the store and record 1 on first use. Because of this, save can later open the
 * store without creating it. addScore and load both sort the table highest score first, and
 * addScore writes the table back through save on each call.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreStore
  {
    private static ScoreStore instance;
    public byte count=0;
    public String[] names=new String[5];
    public int[] scores=new int[5];
   
    /**
     * Builds and loads the table on the first call only; later calls return the same object, and
     * the MIDlet argument is not used.
     */
    public static synchronized ScoreStore getInstance(MIDlet m) throws IOException, RecordStoreException
      {
         if(instance==null)
           instance=new ScoreStore(m);
         return instance;
      }
   
    private ScoreStore(MIDlet m) throws IOException, RecordStoreException
      {
         load();
      }
   
    private synchronized void load() throws IOException, RecordStoreException
      {
         RecordStore store=null;
         ByteArrayInputStream bais=null;
         DataInputStream dis=null;
         try 
           {
              store=RecordStore.openRecordStore("Gems", true);
              // On a fresh store, adds an empty record so that record id 1 exists for later
              // getRecord and setRecord calls.
              if(store.getNumRecords()==0)
               store.addRecord(null, 0, 0);
              else
                {
                    byte rec[]=store.getRecord(1);
                    // An empty record yields no data, so the table stays empty; the finally block
                    // still closes the store.
                    if(rec==null)
                         return;
                    bais=new ByteArrayInputStream(rec);
                    dis=new DataInputStream(bais);
                    // The record starts with the entry count as an int, followed by pairs of UTF
                    // strings: a name and its score as decimal text.
                    byte remaining = count = (byte)(dis.readInt());int i=0;
                    while( remaining-->0 ) 
                     {
                            names[i]=dis.readUTF();
                            scores[i] = Integer.parseInt(dis.readUTF());
                            i++;
                            }
                             int len = 0;
                            // Counts the leading non-null names and stops at 5 so names[5] is
                            // never read: with three names filled, len ends at 3, and with all
                            // five the last ++len gives 5.
                            for(len = 0; names[len]!= null &&  ++len!=5;);
                           
                           // sort entries by score, highest first
                           for(int k=0;k<len-1;k++){
        for(int j=k+1;j<len;j++){
	           	if(scores[j]>scores[k]){
      	   		int temp=scores[k];
	  		 	scores[k]=scores[j];
	   			scores[j]=temp;
	
	   			String tempName=names[k];
	  			names[k]=names[j];
	   			names[j]=tempName;
                              }}}   
                    
                }       
              }finally 
                 {
                   try
                    {
                       if( dis != null ) dis.close();
                     }catch( Exception e){}
                    try 
                     {
                       if( store != null ) store.closeRecordStore();
                      }catch( Exception e) {}
                  }
          }
    
          
   
    public final synchronized void save() throws IOException, RecordStoreException
      {
         RecordStore store=null;
         ByteArrayOutputStream baos=new ByteArrayOutputStream();
         DataOutputStream dos=new DataOutputStream(baos);
         try
           {
              // Uses the layout load reads back: the count first, then one name and score-text
              // pair for each non-null slot.
              dos.writeInt(count);          
              for( int i=0; i<5; i++ ) 
                {
                      if(names[i]!=null)
                    {
                      String key = names[i]; 
                      String value= Integer.toString(scores[i]);
                      dos.writeUTF(key);  
                      dos.writeUTF(value);
                  }
             }          
             byte[] data=baos.toByteArray();
             // Opens without creating, which relies on load having already made the store and
             // record 1.
             store=RecordStore.openRecordStore("Gems", false);
             store.setRecord(1, data, 0, data.length);
           }finally
             {
                try
                 {
                      if( dos != null ) dos.close();
                  }catch( Exception e ) {}
                      try{
                                     if( store != null ) store.closeRecordStore();
                      }catch( Exception e ) {}
                  }
    }
    
 public final synchronized void addScore( String key, int value){
 		int len = 0;
	    for(len = 0; names[len]!= null &&  ++len!=5;);
	    
	         // Sorts the current entries highest first, so slot 4 holds the lowest score when the
	         // table is full.
	         for(int i=0;i<len-1;i++){
		   for(int j=i+1;j<len;j++){
		   		if(scores[j]>scores[i]){
	   	   		int temp=scores[i];
			  		scores[i]=scores[j];
			   		scores[j]=temp;
			   		String tempName=names[i];
			  		names[i]=names[j];
			   		names[j]=tempName;
		                      }}}   
                      count=(byte)len;
             boolean isExists=false;
         // A full table replaces its last entry only when the new score beats it; the new entry
         // stays in slot 4 until the next sort.
         if((count == 5) && (value > scores[4])) 

           { names[4] = key;
             scores[4] = value;
           }
         else if( count < 5 )
             {
                for(int i=0;i<(5);i++){
            	 // Skips adding when the same name with the same score already exists; otherwise
            	 // the entry fills the first free slot.
            	 if(names[i]!=null&&( names[i].equals(key))&&(scores[i]==value)){
            	 			isExists=true;
                          break;}
                           
           
                
              }
                     if(!isExists){
                      names[count] = key;
                      scores[count] = value;
                       count++;
                    }   
              }
   
                       try
                        { 
                        // Save failures are swallowed, so the table in memory can differ from the
                        // stored one.
                        save(); 
                       }catch(Exception e){};                 
                   
             }
              


		    public final boolean isHighScore(int value)
              {
                    int len = 0;
                    for( len = 0; names[len] != null && ++len != 5; );
                    // Returns false only when all five slots are filled and value does not exceed
                    // slot 4; a table ending in 120 rejects 120 and accepts 121.
                    if( len == 5 && value <= scores[ len - 1 ] ) return false;
                         return true;
				
			} 
		
     }

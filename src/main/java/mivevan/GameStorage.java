/*
 * Holds level progress, times and the sound and vibration settings, and keeps them in the record
 * store "Mivevan" as three records. Record 1 is the sound byte, record 2 the vibration byte and
 * record 3 the serialized game state. load reads all three back; if the store has fewer than three
 * records, it resets the fields to defaults and calls save to create them. save sets newStore so
 * that writeRecord appends missing records and overwrites existing ones. All storage errors are
 * swallowed.
 */
package mivevan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * This class holds information about the game such as current level etc.
 */
final class GameStorage {
	
    private boolean soundDisabled;
    private boolean vibrationDisabled ;
    private int currentLevel = 0;
    private boolean firstRun;
    private boolean completed;
    /**
     * Starts at 1; the level table uses it as its row count.
     */
    public int unlockedLevel = 1;
    /**
     * The default arrays hold 51 entries. serialize and load touch only indices 0..49, and a
     * first-run load replaces both arrays with 50 zeros.
     */
    public int[] bestTimes = {10,20,30,40,50,60,70,80,90,100,110,120,130,140,150,160,170,180,190,200,210,220,230,240,250,260,270,280,290,300,310,320,330,340,350,360,370,380,390,400,410,420,430,440,450,460,470,480,490,500,510};
    public int[] lastTimes = {10,20,30,40,50,60,70,80,90,100,110,120,130,140,150,160,170,180,190,200,210,220,230,240,250,260,270,280,290,300,310,320,330,340,350,360,370,380,390,400,410,420,430,440,450,460,470,480,490,500,510};
    public boolean[] levelDone = new boolean[50];
    public int totalScore;
    private boolean newStore;

    /**
     * Serialize the game state.
     */
    private byte[] serialize() {
        // Record layout, which load reads back in the same order: currentLevel, completed,
        // firstRun, unlockedLevel, totalScore, 50 best times, 50 last times and 50 done flags.
        // That is 4 + 1 + 1 + 4 + 4 + 200 + 200 + 50 = 464 bytes. null is returned if writing
        // fails.
        byte[] temp = null;
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;
                
        try {
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            dos.writeInt(currentLevel);
            dos.writeBoolean(completed);
            dos.writeBoolean(firstRun);
            dos.writeInt(unlockedLevel);
            dos.writeInt(totalScore);
            
            for (int i = 0; i < 50;i++) {
                dos.writeInt(bestTimes[i]);            
            }            
            for (int i = 0; i < 50;i++) {
                dos.writeInt(lastTimes[i]);            
            }             
            for (int i = 0; i < 50;i++) {
                dos.writeBoolean(levelDone[i]);            
            }             
            
            temp =  bos.toByteArray();
        } catch (Exception e) {
        }
        finally {
            if (dos != null) { try { dos.close(); } catch (Exception e) { } }
            if (bos != null) { try { bos.close(); } catch (Exception e) { } }
        }
        return temp;
    }
    
    private void writeRecord(RecordStore rs, byte[] record, int index) {
        try {
            // Records that a short store lacks are appended and get ids 1, 2 and 3 in call order.
            // The write order in save fixes which id holds what.
            if (newStore && rs.getNumRecords() < index) {
                rs.addRecord(record,0,record.length);
            } else {
                // A record the store already holds is overwritten. All errors are ignored.
                rs.setRecord(index,record,0,record.length);
            }
        } catch (RecordStoreNotFoundException rse) {
                 
        } catch (Exception e) {
                        
        }
    }    
    
    /**
     * Save the game storage bean into the RMS.
     */
    public final void save() {        
        RecordStore rs  = null; 
        byte[] temp = new byte[1];
        try {            
            // The second argument creates the store if it does not exist.
            rs = RecordStore.openRecordStore("Mivevan", true);
            // Fewer than three records counts as a new store, and the missing ones are added.
            if (rs.getNumRecords() < 3) {
               newStore = true;
           } else {
               newStore = false;
           }
            //write settings                         
            if (!soundDisabled ) {
                // The stored byte is the inverse of the flag: 1 means sound is enabled.
                temp[0] = 1;
            } else {
                temp[0] = 0;
            }
            this.writeRecord(rs, temp, 1);        
            
            if (!vibrationDisabled ) {
                temp[0] = 1;
            } else {
                temp[0] = 0;
            }
            this.writeRecord(rs, temp, 2);
            
            //write game state 
            this.writeRecord(rs, serialize(), 3);                
            rs.closeRecordStore();   	   	
        } catch (Exception e) {
            
        }
    }
    
    /**
     * Load the game storage bean from the RMS.
     */    
    public final void load() {
        RecordStore rs  = null; 
        try {
            rs = RecordStore.openRecordStore("Mivevan", true);            
            // A store with fewer than three records resets settings, times and flags but keeps
            // unlockedLevel and totalScore. It is closed first because save opens the store
            // itself.
            if (rs.getNumRecords() < 3) {
                rs.closeRecordStore();
                rs = null;
                firstRun = true;
                completed = false;
                currentLevel = 0;
                soundDisabled = false;  
                vibrationDisabled = false;  
                bestTimes = new int[50];
                lastTimes = new int[50];
                levelDone = new boolean[50];
                
                save();
            } else { 
                byte[] byteRecord = rs.getRecord(1);
                
                // Any byte other than 1 reads as disabled.
                if (byteRecord[0] == 1) {
                    soundDisabled = false;
                } else {
                    soundDisabled = true;
                }            
                byteRecord = rs.getRecord(2);
                
                if (byteRecord[0] == 1) {
                    vibrationDisabled = false;
                } else {
                    vibrationDisabled = true;
                }                            
                
                // Fields are read in serialize's order; if the record is short, reading stops at
                // the failure and the remaining fields keep their earlier values.
                byteRecord = rs.getRecord(3);
                DataInputStream dis = null;
                try {
                    dis = new DataInputStream(new ByteArrayInputStream(byteRecord));
                    currentLevel = dis.readInt();
                    completed = dis.readBoolean();
                    firstRun = dis.readBoolean();                    
                    unlockedLevel = dis.readInt();
                    totalScore = dis.readInt();
                    
                    for (int i = 0; i < 50;i++) {
                        bestTimes[i] = dis.readInt();            
                    }            
                    for (int i = 0; i < 50;i++) {
                        lastTimes[i] = dis.readInt();            
                    }             
                    for (int i = 0; i < 50;i++) {
                        levelDone[i] = dis.readBoolean();            
                    }                     

                } catch (Exception e) {
                    
                } finally {
                    if (dis != null) { 
                        try {
                            dis.close(); 
                        } catch (Exception e) { 
                        } 
                    } 
                }
                rs.closeRecordStore();
            }            
        } catch (Exception e) { 
            
        }
    }
}

/*
 * A one-screen action game for a MIDP phone: a background thread runs a loop of about 100 ms ticks
 * that moves the player, the wandering enemies and their bullets and then calls repaint, while
 * paint draws the current screen and also advances the banners, explosions and visible-item
 * timers. Key and soft-key callbacks change the same shared fields, switching between the title
 * menu (mode 0), play (mode 1) and the result screen (mode 2). The player catches enemies two at a
 * time with FIRE; a matching pair is destroyed and may drop a power-up or a collectible, and a
 * wrong pair is released as a miss. Settings and collectible flags persist as one comma-separated
 * record, and a score can be posted over HTTP from the result screen.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class microo extends MIDlet {
	static Display display;
	static Thread runner;
	public microo(){
		// display is static so the canvas, nameinp and commandAction can swap screens through
		// microo.display.
		display = Display.getDisplay(this);
		ImageCanvas ic = new ImageCanvas(this);
		display.setCurrent(ic);
		// The canvas itself is the Runnable, so ImageCanvas.run is the body of the game thread.
		runner= new Thread(ic);
	}
	// The record store can be opened only from startApp on, so the game thread starts here, once.
	public void startApp() {
		if(!runner.isAlive()) runner.start();
	}
	public void pauseApp() {}
	public void destroyApp(boolean f){}
	
    /**
     * All game state lives in parallel arrays indexed by entity: index 0 is the player and indexes
     * 1 to maxjiki-1 are enemies; run, the key handlers and paint all read and write these fields.
     */
    static class ImageCanvas extends Canvas implements Runnable, CommandListener {
    	private final microo midlet;
	    /**
	     * Images load as /0.png to /29.png, and paint addresses them by fixed index.
	     */
	    final int maximage;
		Image[] images;
		/**
		 * Slot 0 holds the hit sound, slot 1 the current stage music.
		 */
		private Player[] player;
    	Random rand;
		private Command soft1Command;
		private Command soft2Command;
		private Command nameCommand;
		final int maxx;
		final int maxy;
		public int id;
		TextField input;
		StringItem output;
		Form form;
		String soft1;
		String soft2;
		/**
		 * 0 title menu, 1 play, 2 result screen; the game loop updates play state only in mode 1.
		 */
		int mode;
		boolean termf;
		/**
		 * Text grid: x columns in 6-pixel steps and row baselines in 12-pixel steps, used by the
		 * info pages and the popup menu.
		 */
		final int strx[];
		final int stry[];
		/**
		 * Popup state: menusu is the index of the last item, menuid the highlighted one, menujx
		 * the box width in 6-pixel cells and menutii the strx column of the title.
		 */
		boolean menuf;
		int menuid;
		int menusu;
		int menux;
		int menuy;
		int menujx;
		String menuti;
		int menutii;
		String menuko[];
		/**
		 * mescnt counts down the frames a message box stays; mesgyou is the index of its last line
		 * and memoji its width in characters.
		 */
		int mescnt;
		int mesgyou;
		int mesy;
		int memoji;
		String mes[];
		boolean infof;
		int info;
		/**
		 * 1 while images load, which makes paint show the progress bar; 0 afterwards.
		 */
		int firstf;
		int firstcnt;
		/**
		 * snd is 1 while sound is on; sndf is cleared after a hit sound and re-armed by the
		 * animation in jikists.
		 */
		int snd;
		boolean sndf;
		/**
		 * Vertical offset added to every text baseline; # cycles it through 0 to 3 and save stores
		 * it.
		 */
		int base;
		boolean rest;
		/**
		 * inpid is the title row 0 to 5; inpsel holds a value per row, and only row 0 (difficulty)
		 * has a range, 0 to inpselmax[0].
		 */
		int inpid;
		int inpidmax;
		int inpsel[];
		int inpselmax[];
		final String nanidos[];
		/**
		 * Two explosion slots, one per member of a destroyed pair; bakucnt counts frames down from
		 * 10.
		 */
		int maxbaku;
		int	bakucnt[];
		int bakux[];
		int bakuy[];
		/**
		 * itemcnt is the frames a dropped item stays visible; itemtype 0 to 2 is a power-up and 3
		 * the collectible of index amitype.
		 */
		int itemritu;
		int itemcnt;
		final int itemcntt;
		int itemtype;
		int itemx;
		int itemy;
		/**
		 * amiritu is the range of the collectible roll; ami holds a 0/1 flag per collectible,
		 * shown with the letters in amikigo and names in aminame.
		 */
		int amiritu;
		int maxami;
		int amitype;
		int ami[];
		String amikigo[];
		String aminame[];
		/**
		 * clsf marks the popup as the clear-data confirmation, termf as the quit or back
		 * confirmation.
		 */
		boolean clsf;
		/**
		 * The arrays below are sized from this initial 21, so later values must stay at or below
		 * it; play starts at 5, 7 or 9 and adds 2 for each of stages 2 to 6, reaching at most 19.
		 */
		int maxjiki;
		/**
		 * Sprite side in pixels, used for screen clamping and as the catch and pickup range.
		 */
		int size;
		/**
		 * 0 gone, 1 active, 2 captured and waiting for check().
		 */
		int jikif[];
		/**
		 * Held flags (up, down, left, right) accelerate; the matching ...2 flags mark a released
		 * direction and brake the velocity back to 0.
		 */
		boolean up[];
		boolean up2[];
		boolean down[];
		boolean down2[];
		boolean left[];
		boolean left2[];
		boolean right[];
		boolean right2[];
		String name;
		String name2;
		final int jiki;
		final int stagecntt;
		final int timecntt;
		/**
		 * Ticks allowed per entity and points per destroyed pair.
		 */
		final int scoretime;
		final int maxitem;
		final int maxtama;
		/**
		 * One cooldown shared by all enemies, so at most one shot starts per tamawaitt decisions.
		 */
		final int tamawaitt;
		int tamawait;
		final int tamamove;
		final int tamaritu;
		final int tamasize;
		final int jikifreezt;
		int jikifreez;
		/**
		 * Sweep-line position for the analysis power-up, in steps of maxy/80 pixels.
		 */
		int scan;
		int xx;
		int yy;
		final int jikimovet;
		/**
		 * Indexes of the captured enemies; 0 means none, which works because the player, index 0,
		 * is never captured.
		 */
		int sel1;
		int sel2;
		/**
		 * Ticks left before the captured pair is judged.
		 */
		int checkcnt;
		/**
		 * Text on the result screen; replaced by the server reply after posting.
		 */
		String rank;
		/**
		 * Set when time runs out; paint then shows GAME OVER instead of the next stage.
		 */
		boolean endf;
		int stage;
		int stagecnt;
		int timecnt;
		boolean timecntf;
		/**
		 * Ticks elapsed in the current stage.
		 */
		int time;
		int hiscore;
		int score;
		int hit;
		int miss;
		/**
		 * Remaining ticks of the three power-ups: 0 speed, 1 analysis, 2 freeze, matching the
		 * labels paint draws.
		 */
		int item[];
		/**
		 * Signed velocity in pixels per tick, kept between -jikimovet and +jikimovet.
		 */
		int jikimove[];
		int jikix[];
		int jikiy[];
		/**
		 * jikim is the current sprite frame, jikim2 the step in the eight-step walk cycle and
		 * jikicnt the ticks since the last step.
		 */
		int jikim[];
		int jikim2[];
		int jikicnt[];
		/**
		 * 0 to 2; a higher type makes tekirtn brake more often.
		 */
		int jikitype[];
		int jikimovecnt[];
		/**
		 * Bullet slots: tamadat is the direction 0 to 7.
		 */
		boolean tamaf[];
		int tamax[];
		int tamay[];
		int tamadat[];
		
		public ImageCanvas(microo midlet1) {
			midlet = midlet1;
			maximage = 30;
			images = new Image[maximage];
			player = new Player[2];
			rand = new Random();
			maxx = getWidth();
			maxy = getHeight();
			id = 1;
			soft1 = "";
			soft2 = "";
			mode = 0;
			termf = false;
			strx = new int[]{9,15,21,27,33,39,45,51,57,63,69,75,81,87,93,99,105,111,117,
									123,129,135,141,147,153,159,165,171,177,183,189,195,
									201,207,213,219,226,231};
			stry = new int[]{20,32,44,56,68,80,92,104,116,128,140,152,164,176,188,200,212,224};
			menuf = false;
			menuid = 0;
			menusu = 1;
			menux = 0;
			menuy = 0;
			menujx = 0;
			menuti = "";
			menutii = 0;
			menuko = new String[15];
			mescnt = 0;
			mesgyou = 0;
			mesy = 0;
			memoji = 0;
			mes = new String[12];
			infof = false;
			info = 0;
			firstf = 1;
			firstcnt = 0;
			snd = 1;
			sndf = true;
			base = 2;
			rest = false;
			inpid = 0;
			inpidmax = 5;
			// Starting at 1 preselects the middle difficulty.
			inpsel = new int[]{1,0,0,0,0,0};
			inpselmax = new int[]{2,0,0,0,0,0};
			nanidos = new String[]{"簡単","普通","難しい"};
			maxbaku = 2;
			bakucnt = new int[maxbaku];
			bakux = new int[maxbaku];
			bakuy = new int[maxbaku];
			itemritu = 2;
			itemcnt = 0;
			itemcntt = 100;
			itemtype = 0;
			itemx = 0;
			itemy = 0;
			amiritu = 20;
			maxami = 20;
			amitype = 0;
			ami = new int[maxami];
			amikigo = new String[]{"V","L","I","K","T","M","H","F","W","A",
										"R","Q","D","E","P","C","Y","N","G","S"};
			aminame = new String[]{"ﾊﾞﾘﾝ","ﾛｲｼﾝ","ｲｿﾛｲｼﾝ","ﾘｼﾞﾝ","ｽﾚｵﾆﾝ",
										"ﾒﾁｵﾆﾝ","ﾋｽﾁｼﾞﾝ","ﾌｪﾆﾙｱﾗﾆﾝ",
										"ﾄﾘﾌﾟﾄﾌｧﾝ","ｱﾗﾆﾝ","ｱﾙｷﾞﾆﾝ","ｸﾞﾙﾀﾐﾝ",
										"ｱｽﾊﾟﾗｷﾞﾝ酸","ｸﾞﾙﾀﾐﾝ酸","ﾌﾟﾛﾘﾝ","ｼｽﾃｲﾝ",
										"ﾁﾛｼﾝ","ｱｽﾊﾟﾗｷﾞﾝ","ｸﾞﾘｼﾝ","ｾﾘﾝ"};
			clsf = false;
			maxjiki = 21;
			size = 20;
			jikif = new int[maxjiki];
			up = new boolean[maxjiki];
			up2 = new boolean[maxjiki];
			down = new boolean[maxjiki];
			down2 = new boolean[maxjiki];
			left = new boolean[maxjiki];
			left2 = new boolean[maxjiki];
			right = new boolean[maxjiki];
			right2 = new boolean[maxjiki];
			name = "ID";
			name2 = "あなた";
			jiki = 0;
			stagecntt = 30;
			timecntt = 20;
			scoretime = 100;
			maxitem = 3;
			maxtama = 5;
			tamawaitt = 10;
			tamawait = 10;
			tamamove = 7;
			tamaritu = 75;
			tamasize = 6;
			jikifreezt = 50;
			jikifreez = 0;
			scan = 0;
			xx = 0;
			yy = 0;
			jikimovet = 15;
			sel1 = 0;
			sel2 = 0;
			checkcnt = 0;
			rank = "＊:RANKING";
			endf = false;
			stage = 0;
			stagecnt = 0;
			timecnt = 0;
			timecntf = false;
			time = 0;
			hiscore = 0;
			score = 0;
			hit = 0;
			miss = 0;
			item = new int[maxitem];
			jikimove = new int[maxjiki];
			jikix = new int[maxjiki];
			jikiy = new int[maxjiki];
			jikim = new int[maxjiki];
			jikim2 = new int[maxjiki];
			jikicnt = new int[maxjiki];
			jikitype = new int[maxjiki];
			jikimovecnt = new int[maxjiki];
			tamaf = new boolean[maxtama];
			tamax = new int[maxtama];
			tamay = new int[maxtama];
			tamadat = new int[maxtama];
			setCommandListener(this);
			// The first soft key toggles sound and the second opens the quit or back popup.
			softset("音有","終了");
			try{
	   			// A missing or unplayable hit sound is ignored here, and play() swallows its own
	   			// error later.
	   			InputStream is=getClass().getResourceAsStream("/hit.mid");
	   			player[0] = Manager.createPlayer(is,"audio/midi");
	   			player[0].setLoopCount(1);
	   			player[0].prefetch();
			}catch (Exception e){}
		}
		public void run() {
			// Zeroes all 21 entity flags before the first frame is drawn.
			init();
			try{
				// On first launch the store is empty: a random ID of the form ID<0-9999>-<0-9999>
				// is created and saved with no collectibles, so load() below finds record 1.
				RecordStore rs = RecordStore.openRecordStore("rec", true);
				if(rs.getNumRecords()==0){
					rs.closeRecordStore();
					name = "ID"+Math.abs(rand.nextInt()%10000)+"-"+Math.abs(rand.nextInt()%10000);
					for(int i=0;i<maxami;i++){
						ami[i] = 0;
					}
					save();
				}else{
					rs.closeRecordStore();
				}
			}catch(RecordStoreException e){} 
			try{
				for(int i=0;i<maximage;i++){
					images[i] = Image.createImage("/"+i+".png");
					// firstcnt is the bar width out of 100 pixels: image 15 gives 15*100/30 = 50.
					firstcnt=i*100/maximage;
					repaint();
				}
			}catch (Exception e){}
			System.gc();
			// Clearing firstf switches paint from the loading bar to the game screens.
			firstf = 0;
			init();
			load();

			while(true){
				// Play state advances only in mode 1 and not while paused; repaint still runs
				// every tick so menus and banners keep updating.
				if(mode==1 && !rest){
					jikists();
					tamamove();
					tekirtn();
					// While a stage banner counts down (stagecnt at least 1) the clock, timers,
					// pair check and end check wait, though sprites still move.
					if(stagecnt<1){
						time++;
						// The stage allows maxjiki*scoretime ticks; with maxjiki 5 the limit is
						// 500, and once time passes 400 the warning shows for timecntt frames,
						// once per stage.
						if(maxjiki*scoretime-time<scoretime && !timecntf){
							timecnt = timecntt;
							timecntf = true;
						}						
						for(int i=0;i<maxitem;i++){
							if(item[i]>0) {
								item[i]--;
							}
						}
						if(jikifreez>0){
							jikifreez--;
						}
						// checkcnt is set to 10 by the second capture in hantei, so the pair is
						// judged ten ticks later.
						if(checkcnt>0){
							checkcnt--;
							if(checkcnt==0){
								check();
							}
						}
						endcheck();
					}
				}
				repaint();
			try{
				Thread.sleep(100);
			}catch( Exception e )
			{
			}
			}
		}
		/**
		 * Moves each live bullet tamamove pixels per tick in one of eight directions, 0 up and
		 * then clockwise in 45-degree steps (2 right, 4 down, 6 left), and frees the slot once it
		 * leaves the screen.
		 */
		public void tamamove(){
			for(int i=0;i<maxtama;i++){
				if(tamaf[i] == true){
					switch(tamadat[i]){
					case 0:
						tamay[i] -= tamamove;
						if(tamay[i] < 0) tamaf[i] = false;
						break;
					case 1:
						tamax[i] += tamamove;
						tamay[i] -= tamamove;
						if(tamax[i] > maxx || tamay[i] <0) tamaf[i] = false;
						break;
					case 2:
						tamax[i] += tamamove;
						if(tamax[i] > maxx) tamaf[i] = false;
						break;
					case 3:
						tamax[i] += tamamove;
						tamay[i] += tamamove;
						if(tamax[i] > maxx  || tamay[i] > maxy) tamaf[i] = false;
						break;
					case 4:
						tamay[i] += tamamove;
						if(tamay[i] > maxy) tamaf[i] = false;
						break;
					case 5:
						tamax[i] -= tamamove;
						tamay[i] += tamamove;
						if(tamax[i] < 0  || tamay[i] > maxy) tamaf[i] = false;
						break;
					case 6:
						tamax[i] -= tamamove;
						if(tamax[i] < 0) tamaf[i] = false;
						break;
					case 7:
						tamax[i] -= tamamove;
						tamay[i] -= tamamove;
						if(tamax[i] < 0  || tamay[i] < 0) tamaf[i] = false;
						break;
					}
				}
			}
		}
		/**
		 * Enemy AI: the player index is skipped and captured enemies are not driven. When an
		 * enemy's countdown runs out, a value from 0 to 4+jikitype picks the action: 0 to 3 press
		 * a direction from rest, and higher values release the held direction so inertia brakes
		 * it. A type-2 enemy draws from 0 to 6, so it brakes on three of seven values against one
		 * of five for type 0.
		 */
		public void tekirtn(){
			for(int i=1;i<maxjiki;i++){
				if(jikif[i]==1){
					jikimovecnt[i]--;
					if(jikimovecnt[i]<0){
						switch(Math.abs(rand.nextInt()%(5+jikitype[i]))){
						case 0:
							keyreset(i);
							jikimove[i] = 0;
							jikimovecnt[i] = Math.abs(rand.nextInt()%10);
							up[i] = true;
							break;
						case 1:
							keyreset(i);
							jikimove[i] = 0;
							jikimovecnt[i] = Math.abs(rand.nextInt()%10);
							down[i] = true;
							break;
						case 2:
							keyreset(i);
							jikimove[i] = 0;
							jikimovecnt[i] = Math.abs(rand.nextInt()%10);
							left[i] = true;
							break;
						case 3:
							keyreset(i);
							jikimove[i] = 0;
							jikimovecnt[i] = Math.abs(rand.nextInt()%10);
							right[i] = true;
							break;
						default:
							if (up[i]) {
								up[i] = false;
								up2[i] = true;
							} else if (down[i]) {
								down[i] = false;
								down2[i] = true;
							} else if (left[i]) {
								left[i] = false;
								left2[i] = true;
							} else if (right[i]) {
								right[i] = false;
								right2[i] = true;
							}
							jikimovecnt[i] = Math.abs(rand.nextInt()%20);
							break;
						}
						// A shot needs the shared cooldown at 0, no freeze power-up and a roll of
						// 0 to 4 out of 0 to 74; it starts 7 pixels into the enemy sprite in a
						// random direction, and none starts when every slot is busy.
						if(tamawait==0 && item[2]<1 && Math.abs(rand.nextInt()%tamaritu)<5){
							tamawait = tamawaitt;
							for(int j=0;j<maxtama;j++){
								if(tamaf[j]==false){
									tamaf[j]=true;
									tamax[j]=jikix[i]+7;
									tamay[j]=jikiy[i]+7;
									tamadat[j]=Math.abs(rand.nextInt()%8);
									// only one bullet per shot
									j+=maxtama;
								}
							}
						}
						// The cooldown drops only when some enemy makes a decision, not on every
						// tick.
						tamawait--;
						if(tamawait<0){
							tamawait = 0;
						}
					}
				}
			}
		}
		/**
		 * Per tick for every entity: steps the walk animation and applies inertia and movement;
		 * then checks the player against the dropped item and each bullet.
		 */
		public void jikists(){
			for(int i=0;i<maxjiki;i++){
				if(jikif[i]==1){
					jikicnt[i]++;
					// Every sixth tick the frame advances through the cycle 1,2,3,2,1,4,5,4 driven
					// by jikim2 steps 0 to 7; this also re-arms sndf, so the hit sound plays at
					// most once per animation step.
					if(jikicnt[i]>5){
						sndf=true;
						jikicnt[i]=0;
						switch(jikim2[i]){
						case 0:
							jikim[i]=1;
							jikim2[i]++;
							break;
						case 1:
							jikim[i]=2;
							jikim2[i]++;
							break;
						case 2:
							jikim[i]=3;
							jikim2[i]++;
							break;
						case 3:
							jikim[i]=2;
							jikim2[i]++;
							break;
						case 4:
							jikim[i]=1;
							jikim2[i]++;
							break;
						case 5:
							jikim[i]=4;
							jikim2[i]++;
							break;
						case 6:
							jikim[i]=5;
							jikim2[i]++;
							break;
						case 7:
							jikim[i]=4;
							jikim2[i]=0;
							break;
						}
					}
				}
				// Held up or left and released down or right push the velocity toward -jikimovet,
				// the opposite set toward +jikimovet; so after releasing down at velocity 5, down2
				// lowers it by one per tick.
				if(up[i] || left[i] || down2[i] || right2[i]){
					if(jikimove[i]>-jikimovet) {
						jikimove[i]--;
					}
					jikimoved(i);
				}else
				if(down[i] || right[i] || up2[i] || left2[i]){
					if(jikimove[i] < jikimovet) {
						jikimove[i]++;
					}
					jikimoved(i);
				}
				// At zero velocity the brake flags are cleared, so braking stops at rest instead
				// of reversing.
				if(jikimove[i]==0){
					up2[i] = false;
					down2[i] = false;
					left2[i] = false;
					right2[i] = false;
				}
			}
			// Pickup uses a box of size pixels each way around the item and needs the item still
			// visible; setting itemcnt to 0 hides it and blocks a second pickup.
			if(itemx-size<jikix[0] && 
					itemx+size>jikix[0] && 
					itemy-size<jikiy[0] && 
					itemy+size>jikiy[0] && itemcnt>0){
					itemcnt=0;
				switch(itemtype){
				// Values are durations in ticks counted down by the game loop; the analysis
				// power-up also restarts the sweep line from the top.
				case 0:
					item[0] = 100;
					break;
				case 1:
					item[1] = 80;
					scan = 0;
					break;
				case 2:
					item[2] = 100;
					break;
				case 3:
					mes[0] = aminame[amitype]+"を手に入れた！";
					// Shows a one-line box, 24 characters wide, at y 40 for 20 frames.
					mesrtn(0,24,40,20);
					ami[amitype] = 1;
					break;
				}
			}
			for(int i=0;i<maxtama;i++){
				// A bullet within tamasize pixels of the player on both axes is used up and
				// freezes the player for jikifreezt ticks.
				if(tamaf[i]==true &&
						tamax[i]-tamasize<jikix[0] && 
						tamax[i]+tamasize>jikix[0] && 
						tamay[i]-tamasize<jikiy[0] && 
						tamay[i]+tamasize>jikiy[0]){
						tamaf[i]=false;
						jikifreez = jikifreezt;
						if(snd==1 && sndf){
							play(0);
							sndf = false;
						}
				}
			}
		}
		/**
		 * Applies the velocity to y when a vertical flag is set and to x when a horizontal one is,
		 * clamping to 0..maxy-size and 0..maxx-size. The player moves only while not frozen and
		 * enemies only while the freeze power-up is off; the speed power-up doubles the player's
		 * step, so velocity -15 moves 30 pixels up.
		 */
		public void jikimoved(int i){
			if((jikifreez<1 && i == 0) || item[2]<1 && i != 0){
				if(up[i] || up2[i] || down[i] || down2[i]) {
					jikiy[i] += jikimove[i];
					if(i == 0 && item[0]>0) {
						jikiy[i] += jikimove[i];
					}
					if(jikiy[i]<0) {
						jikiy[i] = 0;
					}
					if(jikiy[i]>maxy-(size)) jikiy[i] = maxy-(size);
				}
				if(left[i] || left2[i] || right[i] || right2[i]) {
					jikix[i] += jikimove[i];
					if(i == 0 && item[0]>0) {
						jikix[i] += jikimove[i];
					}
					if(jikix[i]<0) {
						jikix[i] = 0;
					}
					if(jikix[i]>maxx-(size)) jikix[i] = maxx-(size);
				}
			}
		}		
		/**
		 * Ending on time, the score gains hit*scoretime plus the allowance maxjiki*scoretime-time,
		 * which is negative by then, and endf sends paint to GAME OVER. Clearing every enemy uses
		 * the same formula: maxjiki 5 with 2 hits at time 300 adds 200+500-300 = 400.
		 */
		public void endcheck(){
			int jikia = 0;
			for(int j=1;j<maxjiki;j++){
				if(jikif[j]>0){
					jikia = 1;
				}
			}
			if(maxjiki*scoretime<time){
				bgmrtn(0);
				score += hit*scoretime+maxjiki*scoretime-time;
				if(score<0) score = 0;
				if(score>hiscore)hiscore = score;
				endf = true;
				stagecnt = stagecntt;
			}else if(jikia==0){
				bgmrtn(0);
				if(stage<6){
					score += hit*scoretime+maxjiki*scoretime-time;
					// Before the sixth stage a run with no miss and more than 7 entities earns
					// 1000 more; the hi score is updated only on time-out and in the final-stage
					// branch.
					if(miss==0 && maxjiki>7) score += 10*100;
					if(score<0) score = 0;
					// Restarting stagecnt makes paint advance the stage and show its banner, which
					// also stops this check until the banner ends.
					stagecnt = stagecntt;
				}else{
					score += hit*scoretime+maxjiki*scoretime-time;
					if(score<0) score = 0;
					if(score>hiscore)hiscore = score;
					stagecnt = stagecntt;
				}
			}
		}
		/**
		 * FIRE in play: captures the first active enemy within size pixels of the player on both
		 * axes, stops it and stores it as sel1 or, when one is already held, as sel2, which arms
		 * checkcnt. Nothing is captured while a pair waits for check().
		 */
		public void hantei(){
			for(int i=1;i<maxjiki;i++){
				if(jikif[i]==1 && checkcnt==0 &&
						jikix[i]-size < jikix[0] && 
						jikix[i]+size > jikix[0] && 
						jikiy[i]-size < jikiy[0] && 
						jikiy[i]+size > jikiy[0]){
					jikif[i] = 2;
					keyreset(i);
					jikimove[i] = 0;
					if(sel1==0){
						sel1 = i;
					}else{
						sel2 = i;
						checkcnt = 10;
					}
					i += maxjiki;
				}
			}
		}
		public void check(){
			// a pair is enemy n and enemy n+(maxjiki-1)/2
			if(sel1==sel2-(maxjiki-1)/2 || sel2==sel1-(maxjiki-1)/2){
				// A matching pair is removed and each member gets an explosion slot, offset a
				// quarter sprite up and left of its position.
				jikif[sel1] = 0;
				bakucnt[0] = 10;
				bakux[0]= jikix[sel1]-size/4;
				bakuy[0]= jikiy[sel1]-size/4;
				jikif[sel2] = 0;
				bakucnt[1] = 10;
				bakux[1]= jikix[sel2]-size/4;
				bakuy[1]= jikiy[sel2]-size/4;
				hit++;
				if(snd==1 && sndf){
					play(0);
					sndf = false;
				}
				// Drop roll: a 1 out of 0..itemritu-1 drops one of the three power-ups; failing
				// that, a 1 out of 0..19 drops a random collectible. Either appears at sel1's
				// position for itemcntt frames.
				if(Math.abs(rand.nextInt()%itemritu)==1){
					itemtype = Math.abs(rand.nextInt()%3);
					itemcnt=itemcntt;
					itemx = jikix[sel1];
					itemy = jikiy[sel1];
				}else if(Math.abs(rand.nextInt()%amiritu)==1){
					itemtype = 3;
					amitype = Math.abs(rand.nextInt()%maxami);
					itemcnt=itemcntt;
					itemx = jikix[sel1];
					itemy = jikiy[sel1];
				}
			}else{
				jikif[sel1] = 1;
				jikif[sel2] = 1;
				miss++;
			}
			// Clearing both selections lets hantei start a new pair.
			sel1 = 0;
			sel2 = 0;
		}

		/**
		 * Soft key 1 toggles sound and, in play, restarts or stops the music through bgmrtn. Soft
		 * key 2 opens a yes/no popup, with a third rest item in play, or closes it when open; FIRE
		 * then applies the choice through termuse. The name form's command copies the text and
		 * returns to the canvas.
		 */
		public void commandAction(Command c, Displayable d) {
			if(c == soft1Command){
				if(snd==1){
					snd = 0;
					softset("音無","終了");
				}else{
					snd = 1;
					softset("音有","終了");
				}
				if(mode==1){
					bgmrtn(snd);
				}
		    }
			if(c == soft2Command){
				if(!termf){
					menuid=0;
					menusu=1;
					menux=74;
					menuy=70;
					if(mode==0){
						menuti="終了しますか？";
						menujx=14;
					}else{
						menujx=18;
						menuti="ﾒﾆｭｰに戻りますか？";
					}
					menutii=0;
					menuko[0]="はい";
					menuko[1]="いいえ";
					if(mode==1){
						menuko[2]="休憩";
						menusu=2;
					}
					menuf = true;
					termf = true;
					clsf=false;
				}else{
					menuf = false;
					termf = false;
					clsf=false;
				}
			}
			if(c == nameCommand){
				name2 = input.getString();
				display.setCurrent(this);
			}
		}
		/**
		 * Any key ends a pause and restarts the music. Directions move the popup cursor, the title
		 * cursor and difficulty, or the player; in play each press resets velocity to 0 and sets
		 * one held flag. Star, 9 and # are handled after the game actions.
		 */
		public synchronized void keyPressed(int keyCode){
			infof = false;
			if(rest && mode==1){
				rest = false;
				bgmrtn(1);
			}
			if (keyCode == 0) return;

			switch (getGameAction(keyCode)) {
			case UP:
				if(menuf){
					menuid--;
					// Cursors wrap: up from row 0 goes to the last row, and down from the last row
					// goes to 0.
					if(menuid<0){
						menuid=menusu;
					}
				} else if(mode==0){
					inpid--;
					if(inpid<0){
						inpid=inpidmax;
					}
				}else if(mode==1){
					keyreset(0);
					jikimove[0] = 0;
					up[0]=true;
				}
			    break;
			case DOWN:
				if(menuf){
					menuid++;
					if(menuid>menusu){
						menuid=0;
					}
				}else if(mode==0){
					inpid++;
					if(inpid>inpidmax){
						inpid=0;
					}
				}else if(mode==1){
					keyreset(0);
					jikimove[0] = 0;
					down[0] = true;
				}
			    break;
			case RIGHT:
				if(mode==0){
					inpsel[inpid]++;
					if(inpsel[inpid]>inpselmax[inpid]){
						inpsel[inpid]=0;
					}
				}else if(mode==1){
					keyreset(0);
					jikimove[0] = 0;
					right[0]=true;
				}
				break;
			case LEFT:
				if(mode==0){
					inpsel[inpid]--;
					if(inpsel[inpid]<0){
						inpsel[inpid]=inpselmax[inpid];
					}
				}else if(mode==1){
					keyreset(0);
					jikimove[0] = 0;
					left[0]=true;
				}
				break;
			case FIRE:
				mescnt=0;
				if(menuf){
					if(termf) termuse(menuid);
					if(clsf) clsuse(menuid);
				} else if(mode==0 && inpid==1){
					nameinp();
				} else if(mode==0 && inpid==2){
					infof=true;
					info=0;
				} else if(mode==0 && inpid==3){
					infof=true;
					info=1;
				} else if(mode==0 && inpid==4){
					infof=true;
					info=2;
				} else if(mode==0 && inpid==5){
					rank = "＊:RANKING";
					endf = false;
					stage = 0;
					score = 0;
					// paint sees stagecnt at its start value, bumps stage from 0 to 1 and shows
					// STAGE 1; stinit has already run, so stage 1 is not initialised again.
					stagecnt = stagecntt;
					// Difficulty 0, 1, 2 gives 5, 7, 9 entities: the player plus 2, 3 or 4 pairs.
					maxjiki=5+inpsel[0]*2;
					stinit();
					bgmrtn(1);
					mode = 1;
					
				}else if(mode==1){
					hantei();
				}
				break;
			}
			
			switch (keyCode) {
			case KEY_STAR:
				if(mode==2 && score>0){
					// conn runs inside the key handler itself; its reply replaces the ranking
					// text.
					rank=conn();
				}
				break;
			case KEY_NUM9:
				if(mode==0){
					if(!clsf){
						menuid=0;
						menusu=1;
						menux=50;
						menuy=50;
						menuti="保存ｱﾐﾉ酸を削除しますか？";
						menujx=25;
						menutii=0;
						menuko[0]="はい";
						menuko[1]="いいえ";
						menuf = true;
						clsf = true;
						termf = false;
						mescnt=0;
					}else{
						menuf = false;
						termf = false;
						clsf=false;
						mescnt=0;
					}
				}
				break;
			case KEY_POUND:
				base++;
				if(base>3) base=0;
				break;
			}
		}
		/**
		 * Sets only the release flag of that direction, so the player brakes instead of stopping.
		 * A player still at rest sets none, as a release flag would push it past 0.
		 */
		public synchronized void keyReleased(int keyCode){
			// Clearing everything first leaves only the released direction's brake flag set.
			keyreset(0);
			if(keyCode==0 || jikimove[0]==0) return;
			switch (getGameAction(keyCode)) {
			case UP:
			    up2[0]=true;
			    break;
			case DOWN:
			    down2[0]=true;
			    break;
			case RIGHT:
				right2[0]=true;
				break;
			case LEFT:
				left2[0]=true;
				break;
			}
			switch (keyCode) {
			default:
				break;
			}
		}
		/**
		 * Clears both held and release flags of one entity; callers also zero jikimove when they
		 * want an instant stop.
		 */
		public void keyreset(int id){
			up[id]=false;
			down[id]=false;
			left[id]=false;
			right[id]=false;
			up2[id]=false;
			down2[id]=false;
			left2[id]=false;
			right2[id]=false;
		}
		/**
		 * Item 0 in the title saves and exits; in play it stops the music and returns to the title
		 * with stagecnt 0 so no banner remains. Item 1 closes the popup, and item 2, offered only
		 * in play, pauses until the next key.
		 */
		public void termuse(int menuid){
			if(menuid == 0){
				if(mode==0){
					save();
					midlet.destroyApp(true);
				    midlet.notifyDestroyed();
				}else{
					bgmrtn(0);
					termf = false;
					menuf = false;
					inpid = 0;
					mode = 0;
					stagecnt=0;
				}
			}else if(menuid == 1){
				termf = false;
				menuf = false;
			}else if(menuid == 2){
				termf = false;
				menuf = false;
				rest = true;
				bgmrtn(0);
			}
		}
		/**
		 * Item 0 clears the collectible flags in memory only; they reach the record store at the
		 * next save, when quitting from the title.
		 */
		public void clsuse(int menuid){
			if(menuid==0){
				for(int i=0;i<maxami;i++){
					ami[i]=0;
				}
			}
			clsf=false;
			termf = false;
			menuf = false;
		}
		// moves the label away from the screen edges
		public void hosei(int i){
			xx = 0;
			yy = 0;
			// Near the top the label drops 38 pixels; a left or right edge overrides that to 19
			// and shifts it sideways, so at x 5, y 5 the offset is (34, 19).
			if(jikiy[i]<size){
				yy = 38;
			}
			if(jikix[i]<size){
				xx = 34;
				yy = 19;
			}
			if(jikix[i]>220-size){
				xx = -42;
				yy = 19;
			}
		}
		/**
		 * Draws by mode and also advances frame-based counters: itemcnt, bakucnt, scan, stagecnt,
		 * timecnt and mescnt count once per paint, so their durations follow the repaint rate.
		 */
		public void paint(Graphics g) {
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));

			g.translate(0,0);
			if(firstf==0){
				g.setColor(0,0,0);
				g.fillRect(0,0,maxx,maxy);
				if(mode==0){
					g.drawImage(images[0],20,10,g.TOP|g.LEFT);
					g.setColor(0,255,0);
					// The highlight for row inpid starts at y 60 and moves 23 pixels per row; row
					// 0 gets side arrows for its left/right choice.
					g.fillRect(120,60+inpid*23,60,18);
					if(inpid==0){
						g.drawImage(images[22],113,64+inpid*23,g.TOP|g.LEFT);
						g.drawImage(images[23],182,64+inpid*23,g.TOP|g.LEFT);
					}
					g.setColor(255,255,255);
					g.drawString("難易度", 58, 75+base,g.BOTTOM|g.LEFT);
					g.drawString(nanidos[inpsel[0]], 122, 75+base,g.BOTTOM|g.LEFT);
					g.drawString("名前変更", 58, 98+base,g.BOTTOM|g.LEFT);
					g.drawString(name2, 122, 98+base,g.BOTTOM|g.LEFT);
					g.drawString("物語", 58, 121+base,g.BOTTOM|g.LEFT);
					g.drawString("表示", 122, 121+base,g.BOTTOM|g.LEFT);
					g.drawString("遊び方", 58, 144+base,g.BOTTOM|g.LEFT);
					g.drawString("表示", 122, 144+base,g.BOTTOM|g.LEFT);
					g.drawString("獲得ｱﾐﾉ酸", 58, 167+base,g.BOTTOM|g.LEFT);
					g.drawString("表示", 122, 167+base,g.BOTTOM|g.LEFT);
					g.drawString("ゲーム", 58, 190+base,g.BOTTOM|g.LEFT);
					g.drawString("スタート", 122, 190+base,g.BOTTOM|g.LEFT);
					g.setColor(255,255,255);
					g.drawString("2007 taro", (maxx-54)/2, 220+base,g.BOTTOM|g.LEFT);
				}
				if(mode==2){
					g.setColor(255,255,255);
					if(endf == true){
						g.drawString("GAME OVER", (maxx-90)/2, maxy/2-50+base,g.BOTTOM|g.LEFT);
					}else{
						g.drawString("CONGRATULATIONS!", (maxx-90)/2, maxy/2-50+base,g.BOTTOM|g.LEFT);
					}
					g.drawString("HI SCORE "+hiscore, (maxx-90)/2, maxy/2-20+base,g.BOTTOM|g.LEFT);
					g.drawString("SCORE "+score, (maxx-90)/2, maxy/2+10+base,g.BOTTOM|g.LEFT);
					if(score>0){
						g.drawString(rank, (maxx-90)/2, maxy/2+40+base,g.BOTTOM|g.LEFT);
					}
				}
				if(mode==1){
					for(int i=0;i<maxtama;i++){
						if(tamaf[i]){
							g.drawImage(images[28],tamax[i],tamay[i],g.TOP|g.LEFT);
						}
					}
					if(item[1]>0){
						g.setColor(0,120,0);
						// The sweep line moves maxy/80 pixels per frame (3 at height 240), and an
						// enemy's label appears once the line is below it; scan resets only on
						// pickup, so labels stay after the sweep.
						g.drawLine(0,scan*(maxy/80),240,scan*(maxy/80));
						scan++;
						for(int i=1;i<maxjiki;i++){
							if(jikiy[i]<scan*(maxy/80) && jikif[i]==1){
								g.setColor(255,255,0);
								hosei(i);
								// Labels number each pair from 1: with maxjiki 5, enemies 1 and 3
								// show type 1, and enemies 2 and 4 type 2.
								if((maxjiki-1)/2+1>i){
									g.drawString("type "+i, 
											jikix[i]-6+xx, jikiy[i]-6+yy+base,g.BOTTOM|g.LEFT);
								}else{
									g.drawString("type "+(i-(maxjiki-1)/2), 
											jikix[i]-6+xx, jikiy[i]-6+yy+base,g.BOTTOM|g.LEFT);
								}
							}
						}
					}
					if(itemcnt>0){
						g.drawImage(images[24+itemtype],itemx,itemy,g.TOP|g.LEFT);
						itemcnt--;
						if(itemtype==3){
							if(amitype<9){
								g.setColor(255,0,0);
							}else{
								g.setColor(0,0,0);
							}
							g.drawString(amikigo[amitype],itemx+7, itemy+15+base,g.BOTTOM|g.LEFT);
						}
					}
					// Drawn from the last index down so the player, index 0, ends up over the
					// enemies. Player frames use images 1 to 5 and enemies the same frame plus 5;
					// image 11 marks a capture and 29 a frozen player.
					for(int i=maxjiki-1;i>=0;i--){
						if(jikif[i]==2){
							g.drawImage(images[11],jikix[i]-3,jikiy[i]-3,g.TOP|g.LEFT);
						}
						if(jikif[i]>0){
							if(i==0){
								if(jikifreez>0){
									g.drawImage(images[29],jikix[i]-3,jikiy[i]-3,g.TOP|g.LEFT);
								}else if(item[0]>0){
									hosei(i);
									g.setColor(255,255,255);
									g.drawString("speed!",jikix[i]-6+xx, jikiy[i]-6+yy+base,g.BOTTOM|g.LEFT);
								}else if(item[1]>0){
									hosei(i);
									g.setColor(0,255,0);
									g.drawString("analy!",jikix[i]-6+xx, jikiy[i]-6+yy+base,g.BOTTOM|g.LEFT);
								}else if(item[2]>0){
									hosei(i);
									g.setColor(0,255,255);
									g.drawString("freez!",jikix[i]-6+xx, jikiy[i]-6+yy+base,g.BOTTOM|g.LEFT);
								}
								g.drawImage(images[jikim[i]],jikix[i],jikiy[i],g.TOP|g.LEFT);
							}else{
								g.drawImage(images[jikim[i]+5],jikix[i],jikiy[i],g.TOP|g.LEFT);
							}
						}
						if(jikif[i]==2){
							g.setColor(255,255,0);
							hosei(i);
							if((maxjiki-1)/2+1>i){
								// A captured enemy's arrow points toward its partner's row: ↑ when
								// the partner is higher on screen.
								if(jikiy[i]>jikiy[i+(maxjiki-1)/2]){
									g.drawString("type "+i+"↑", 
											(jikix[i]-6+xx), jikiy[i]-6+yy+base,g.BOTTOM|g.LEFT);
								}else{
									g.drawString("type "+i+"↓", 
											(jikix[i]-6+xx), jikiy[i]-6+yy+base,g.BOTTOM|g.LEFT);
								}
							}else{
								if(jikiy[i]>jikiy[i-(maxjiki-1)/2]){
									g.drawString("type "+(i-(maxjiki-1)/2)+"↑", 
											(jikix[i]-6+xx), jikiy[i]-6+yy+base,g.BOTTOM|g.LEFT);
								}else{
									g.drawString("type "+(i-(maxjiki-1)/2)+"↓", 
											(jikix[i]-6+xx), jikiy[i]-6+yy+base,g.BOTTOM|g.LEFT);
								}
							}
						}
					}
					for(int i=0;i<maxbaku;i++){
						if(bakucnt[i]>0){
							// While both explosions have more than 5 frames left, a line joins the
							// pair.
							if(bakucnt[i]>5){
								g.setColor(0,0,255);
								g.drawLine(bakux[0]+size*3/4,bakuy[0]+size*3/4,bakux[1]+size*3/4,bakuy[1]+size*3/4);
							}
							// Frames count from 10 down to 1, showing images 12 to 21.
							g.drawImage(images[22-bakucnt[i]],bakux[i],bakuy[i],g.TOP|g.LEFT);
							bakucnt[i]--;
						}
					}					
				}

				// Banners: on game over the countdown ends in the result screen. Otherwise the
				// first frame bumps stage; stage 7 shows CLEAR and then the result screen, and
				// after stage 1 the end of each banner adds one pair, reinitialises and starts
				// that stage's music.
				if(stagecnt>0){
					// Holding timecnt at 0 keeps the time warning from overlapping a banner.
					timecnt = 0;
					if(endf){
						stagecnt--;
						g.setColor(255,0,0);
						g.drawString("GAME OVER", (maxx-11*6)/2, maxy/2+base,g.BOTTOM|g.LEFT);
						g.drawString("SCORE "+score, (maxx-11*6)/2, maxy/2+15+base,g.BOTTOM|g.LEFT);;
						if(stagecnt<1){
							mode = 2;
						}
					}else{
						g.setColor(0,255,0);
						if(stagecnt==stagecntt){
							stage++;
						}
						stagecnt--;
						if(stage==7){
							g.drawString("CLEAR!", (maxx-6*6)/2, maxy/2+base,g.BOTTOM|g.LEFT);
							if(stagecnt<1){
								mode = 2;
							}
						}else{
							g.drawString("STAGE "+stage, (maxx-6*6)/2, maxy/2+base,g.BOTTOM|g.LEFT);
							if(stagecnt<1 && stage>1){
								maxjiki+=2;
								stinit();
								bgmrtn(1);
							}
						}
						if(stage>1)
						g.drawString("SCORE "+score, (maxx-6*6)/2, maxy/2+15+base,g.BOTTOM|g.LEFT);;
					}
				}else if(timecnt>0){
					timecnt--;
					g.setColor(255,0,0);
					g.drawString("残り10秒", (maxx-8*6)/2, maxy/2+base,g.BOTTOM|g.LEFT);;
				}
				if(infof){
					g.setColor(255,255,255);
					g.fillRect(2,2,236,236);
					g.setColor(0,0,255);
					g.fillRect(4,4,232,232);
					switch(info){
					case 0:
						g.setColor(255,255,0);
						g.drawString("＊ｽﾄｰﾘｰ＊", strx[12], stry[0]+base,g.BOTTOM|g.LEFT);
						g.setColor(255,255,255);
						g.drawString("人間の体の中には外敵である", strx[0], stry[2]+base,g.BOTTOM|g.LEFT);
						g.drawString("ｳｲﾙｽと戦う戦士がいます。", strx[0], stry[3]+base,g.BOTTOM|g.LEFT);
						g.drawString("それが白血球であり健康な体を", strx[0], stry[5]+base,g.BOTTOM|g.LEFT);
						g.drawString("維持するために頑張っています。", strx[0], stry[6]+base,g.BOTTOM|g.LEFT);
						g.drawString("あなたは体内の白血球となって", strx[0], stry[8]+base,g.BOTTOM|g.LEFT);
						g.drawString("ｳｲﾙｽと戦ってください。", strx[0], stry[9]+base,g.BOTTOM|g.LEFT);
						break;
					case 1:
						g.setColor(255,255,0);
						g.drawString("＊遊び方＊", strx[12], stry[0]+base,g.BOTTOM|g.LEFT);
						g.setColor(255,255,255);
						g.drawString("ｾﾚｸﾄｷｰで捕獲するとﾀｲﾌﾟが表示され次に", strx[0], stry[2]+base,g.BOTTOM|g.LEFT);
						g.drawString("捕獲したのとﾀｲﾌﾟが合うと破壊できます。", strx[0], stry[3]+base,g.BOTTOM|g.LEFT);
						g.drawString("破壊時にｱｲﾃﾑが出てくることがあります。", strx[0], stry[5]+base,g.BOTTOM|g.LEFT);
						g.drawString("ｱｲﾃﾑは入手後すぐ一定時間効果が出ます。", strx[0], stry[6]+base,g.BOTTOM|g.LEFT);
						g.drawString("F：ｳｲﾙｽが動かなくなります。", strx[0], stry[8]+base,g.BOTTOM|g.LEFT);
						g.drawString("A：ﾀｲﾌﾟが見えるようになります。", strx[0], stry[9]+base,g.BOTTOM|g.LEFT);
						g.drawString("S：自分の移動ｽﾋﾟｰﾄﾞが速くなります。", strx[0], stry[10]+base,g.BOTTOM|g.LEFT);
						g.drawString("なお体内は慣性が働くので動きにくく",
													strx[0], stry[12]+base,g.BOTTOM|g.LEFT);
						g.drawString("ｳｲﾙｽは悪玉菌を出すので要注意です。",
													strx[0], stry[13]+base,g.BOTTOM|g.LEFT);
						g.drawString("希に現れる四角い物質はｱﾐﾉ酸です。",
													strx[0], stry[15]+base,g.BOTTOM|g.LEFT);
						g.drawString("体に必要なので集めてみてください。",
													strx[0], stry[16]+base,g.BOTTOM|g.LEFT);
						break;
					case 2:
						g.setColor(255,255,0);
						g.drawString("＊獲得ｱﾐﾉ酸＊", strx[12], stry[0]+base,g.BOTTOM|g.LEFT);
						int amino=0;
						for(int i=0;i<maxami;i++){
							amino+=ami[i];
						}
						for(int i=0;i<maxami;i++){
							if(ami[i]==1){
								// The first nine collectibles list in red down the left column
								// from row 2, the rest in the right column, also from row 2
								// (stry[i-7] for i 9).
								if(i<9){
									g.setColor(255,0,0);
									g.drawString(amikigo[i]+":"+aminame[i], strx[0], stry[i+2]+base,g.BOTTOM|g.LEFT);
								}else{
									g.setColor(0,255,255);
									g.drawString(amikigo[i]+":"+aminame[i], strx[14], stry[i-7]+base,g.BOTTOM|g.LEFT);
								}
							}
							g.setColor(255,255,255);
							g.drawString("赤は必須ｱﾐﾉ酸で9種類、その他は11種で", strx[0], stry[14]+base,g.BOTTOM|g.LEFT);
							g.drawString("合計20種類あります。(9ｷｰでﾃﾞｰﾀｸﾘｱ)", strx[0], stry[15]+base,g.BOTTOM|g.LEFT);
							if(amino<20){
								g.drawString("現在"+amino+"種類獲得。", strx[0], stry[17]+base,g.BOTTOM|g.LEFT);
							}else{
								g.setColor(0,255,0);
								g.drawString("全てのｱﾐﾉ酸を獲得しました！", strx[0], stry[17]+base,g.BOTTOM|g.LEFT);
							}
						}
						break;
					}
				}
				if(menuf){
					g.setColor(255,255,255);
					// The popup follows its contents: menujx*6+10 wide, with room for a title and
					// menusu+1 items, which makes it 46 pixels high for two items.
					g.fillRect(5+menux, 5+menuy, menujx*6+10, (menusu+2)*12+10);
					g.setColor(0,0,255);
					g.fillRect(7+menux, 7+menuy, menujx*6+6, (menusu+2)*12+6);
					g.setColor(0,255,255);
					g.fillRect(8+menux, 21+menuid*12+menuy,menujx*6+3,12);
					g.setColor(0,255,0);
					g.drawString(menuti, strx[menutii]+menux, stry[0]+menuy+base,g.BOTTOM|g.LEFT);
					g.setColor(255,255,255);
					for(int i=0;i<=menusu;i++){
						g.drawString(menuko[i], strx[0]+menux, stry[i+1]+menuy+base,g.BOTTOM|g.LEFT);
					}
				}
				if(mescnt>0){
					mescnt--;
					g.setColor(255,255,255);
					g.fillRect((maxx-(memoji*6+10))/2, mesy, memoji*6+10, mesgyou*15+26);
					g.setColor(0,0,255);
					g.fillRect((maxx-(memoji*6+10))/2+2, mesy+2, memoji*6+6, mesgyou*15+22);
					for(int i=0;i<=mesgyou;i++){
						g.setColor(255,255,255);
						g.drawString(mes[i], (maxx-(memoji*6+10))/2+5, mesy+i*15+17+base,g.BOTTOM|g.LEFT);
					}
				}
			}else if(firstf==1){
				g.setColor(0,0,0);
				g.fillRect(0,0,maxx,maxy);
				g.setColor(255,255,255);
				g.drawString("NOW LOADING",maxx/2-33,maxy/2+base,g.BOTTOM|g.LEFT);
				g.setColor(255,255,255);
				g.fillRect(maxx/2-52,maxy/2+20,104,10);
				g.setColor(0,0,0);
				g.fillRect(maxx/2-50,maxy/2+22,100,6);
				g.setColor(0,255,0);
				g.fillRect(maxx/2-50,maxy/2+22,firstcnt,6);
			}
		}
		/**
		 * Resets flags and scores, hiscore included; only run calls it, so the hi score lasts
		 * across games until the MIDlet restarts.
		 */
		public void init(){
			for(int i=0;i<maxjiki;i++){
				jikif[i]=0;
			}
			sel1 = 0;
			sel2 = 0;
			checkcnt = 0;
			rank = "＊:RANKING";
			endf = false;
			stage = 0;
			hiscore = 0;
			score = 0;
		}
		/**
		 * Prepares a stage: every index, the player included, gets a random position from 0 to
		 * 219, frame 1, a random animation phase and decision delay; then the player moves to
		 * (120, 150). Power-ups, bullets, counters and selections are cleared, and with more than
		 * 7 entities a random power-up is placed at the start.
		 */
		public void stinit(){
			for(int i=0;i<maxjiki;i++){
				jikif[i] = 1;
				jikitype[i] = Math.abs(rand.nextInt()%3);
				jikix[i] = Math.abs(rand.nextInt()%(220));
				jikiy[i] = Math.abs(rand.nextInt()%(220));
				jikim[i] = 1;
				jikim2[i] = 0;
				jikicnt[i] = Math.abs(rand.nextInt()%5);
				jikimove[i] = 0;
				jikimovecnt[i] = Math.abs(rand.nextInt()%10);				
			}
			for(int i=0;i<maxitem;i++){
				item[i]=0;
			}
			for(int i=0;i<maxtama;i++){
				tamaf[i]=false;
			}
			jikix[jiki] = 120;
			jikiy[jiki] = 150;
			sel1 = 0;
			sel2 = 0;
			checkcnt = 0;
			timecnt=0;
			timecntf = false;
			time = 0;
			hit = 0;
			miss = 0;
			itemcnt=0;
			jikifreez=0;
			if(maxjiki>7){
				itemtype = Math.abs(rand.nextInt()%3);
				itemcnt=itemcntt;
				itemx = Math.abs(rand.nextInt()%(220));
				itemy = Math.abs(rand.nextInt()%(220));
			}
		}
		/**
		 * Writes one record: it is added as record 1 on the first save and overwritten after that.
		 */
		public void save(){
			try{
				RecordStore rs = RecordStore.openRecordStore("rec", true);
				String str="";
				str=str+name+",";
				str=str+name2+",";
				str=str+base+",";
				for(int i=0;i<maxami;i++){
					str=str+ami[i]+",";
				}

				// The record holds name, name2, base, then the maxami flags, each followed by a
				// comma. Fields are positional: name has no comma, and load() joins those of name2.
				byte[] rec = str.getBytes();
				if(rs.getNumRecords()==0){
					rs.addRecord(rec, 0, rec.length);
				}else{
					rs.setRecord(1, rec, 0, rec.length);
				}
				rs.closeRecordStore();
			}catch(RecordStoreException e){} 
		}
		/**
		 * Reads record 1 back into name, name2, base and the collectible flags.
		 */
		public void load(){
			String[] datas;
			try{
				RecordStore rs = RecordStore.openRecordStore("rec", true);
				byte[] data = rs.getRecord(1);
				datas = split(new String(data));
				id=0;
				name=datas[id++];
				name2=datas[id++];
				// A comma typed in name2 splits it: the fields left over before base belong to it.
				while(datas.length-id > maxami+2) name2=name2+","+datas[id++];
				// Without a comma in name2 the record splits into 24 fields, the trailing comma
				// adding an empty last one; after two reads 22 remain and the join loop stops,
				// while one comma makes 25 fields and joins one.
				base = Integer.parseInt(datas[id++]);
				for(int i=0;i<maxami;i++){
					ami[i] = Integer.parseInt(datas[id++]);
				}
				rs.closeRecordStore();
			}catch(RecordStoreException e){}
		}
		/**
		 * Replaces both soft-key commands with new ones carrying the given labels.
		 */
		public void softset(String s1, String s2){
			if(soft1 != s1 || soft1 != s1){
				soft1=s1;
				soft2=s2;
				removeCommand(soft1Command);
				removeCommand(soft2Command);
				soft1Command = new Command(soft1, Command.SCREEN, 1);
				soft2Command = new Command(soft2, Command.SCREEN, 2);
				addCommand(soft1Command);
				addCommand(soft2Command);
			}
		}
	    /**
	     * Swaps the display to a form whose text field starts as name2 and holds at most 6
	     * characters; commandAction copies the text back when the back command is chosen, and it
	     * stays in memory until the next save.
	     */
	    public void nameinp(){
			output = new StringItem("","半角8文字まで");
			input = new TextField("名前", name2, 6, TextField.ANY);
			nameCommand = new Command("戻る", Command.SCREEN, 1);
			form = new Form("名前入力");
			form.append(input);
			form.append(output);
			form.addCommand(nameCommand);
			form.setCommandListener(this);
			microo.display.setCurrent(form);
		}
		/**
		 * Posts the ID, score, display name and number of collectibles gathered as a form body to
		 * the ranking service and returns the reply text, or an empty string on an I/O failure.
		 */
		public String conn(){
			int gasu = 0;
			for(int j=0;j<maxami;j++){
				gasu+=ami[j];
			}
			String rtn="";
		    String destUrl = "http://ranking.example/i/iappli/micro/ranking.cgi";
		    String data = "name="+name + "&" +
		    		"score=" + score + "&" + 
		    		"name2=" + name2 + "&" +
		    		"ami=" + gasu;
		    try{
		    	HttpConnection con = (HttpConnection)Connector.open(destUrl,Connector.READ_WRITE, true);
		    	con.setRequestMethod("POST");
		    	con.setRequestProperty("Content-Type",
		    	"application/x-www-form-urlencoded");
		    	OutputStream os = con.openOutputStream();
		    	os.write(data.getBytes());
		    	os.close();
		    	InputStream ins = con.openInputStream();
		    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    	byte b[] = new byte[1];
		    	while( ins.read( b ) >= 0 ) bos.write( b );
		    	rtn=bos.toString();
		    	bos.close();
		    	ins.close();
		    	con.close();
		    }catch(IOException e){}
		    return rtn;
		}
		/**
		 * Always stops the music in slot 1; with an argument of 1 and sound on it builds a player
		 * that loops endlessly (-1) for the current stage: stages 0 and 1 share /1.mid, and stages
		 * 2 to 6 use /2.mid to /6.mid. The parameter hides the mode field.
		 */
		public void bgmrtn(int mode){
			stop(1);
			if(mode==1 && snd==1){
				stop(1);
				try{
					switch(stage){
					case 0:
						InputStream is=getClass().getResourceAsStream("/1.mid");
			   			player[1] = Manager.createPlayer(is,"audio/midi");
						break;
					case 1:
						is=getClass().getResourceAsStream("/1.mid");
			   			player[1] = Manager.createPlayer(is,"audio/midi");
						break;
					case 2:
						is=getClass().getResourceAsStream("/2.mid");
			   			player[1] = Manager.createPlayer(is,"audio/midi");
						break;
					case 3:
						is=getClass().getResourceAsStream("/3.mid");
			   			player[1] = Manager.createPlayer(is,"audio/midi");
						break;
					case 4:
						is=getClass().getResourceAsStream("/4.mid");
			   			player[1] = Manager.createPlayer(is,"audio/midi");
						break;
					case 5:
						is=getClass().getResourceAsStream("/5.mid");
			   			player[1] = Manager.createPlayer(is,"audio/midi");
						break;
					case 6:
						is=getClass().getResourceAsStream("/6.mid");
			   			player[1] = Manager.createPlayer(is,"audio/midi");
						break;
					}
		   			player[1].setLoopCount(-1);
		   			player[1].prefetch();
				}catch (Exception e){}
				play(1);
			}
		}
		public void mesrtn(int mesgyou1, int memoji1, int mesy1, int mescnt1){
			mesgyou=mesgyou1;
			memoji=memoji1;
			mesy=mesy1;
			mescnt=mescnt1;
		}
		/**
		 * Rewinds and starts a player; any error, including an empty slot, is ignored.
		 */
		private void play(int id){
			try{
				player[id].setMediaTime(0);
				player[id].start();
			}catch (Exception e) {}
		}
		/**
		 * A closed player cannot start again, which is why bgmrtn builds a new one each time.
		 */
		private void stop(int id){
			try{
				player[id].stop();
				player[id].close();
			}catch (Exception e) {}
		}
		// splits on commas, scanning from the end
		public String[] split(String text){
			char c=',';
			int st = 0;
			int ed = text.length();
			int ed2 = ed;
			int cnt = 0;
			// The first pass counts the commas plus one; the second fills the array backward, so
			// "a,b," gives {"a","b",""} and an empty string gives one empty field.
			do{
				ed2 = text.lastIndexOf(c, ed2-1);
				cnt++;
			}while(ed2>=0);
			String[] output = new String[cnt];
			do{
				st = text.lastIndexOf(c, ed-1);
				output[--cnt] = text.substring(st+1,ed);
				ed = st;
			}while(st>=0);
			return output;
		}
	}
}

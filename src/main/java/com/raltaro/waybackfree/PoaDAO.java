package com.raltaro.waybackfree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.Calendar;

public class PoaDAO extends DAOBase {
	
	private static final String TAG = "DEBUG";

	/**
	 * The date column is stored as "dd/MM/yyyy" text, with day and month zero-padded to two
	 * digits; every query here matches that exact string form.
	 */
	public static final String TABLE_NAME = "POA";
	public static final String DATE    = "date";
	public static final String HEURE   = "heure";
	public static final String LONGITUDE   = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String VITESSE = "vitesse";
	public static final String PRECISION  = "precision";
	public static final String ADRESSE  = "adresse";
	public static final String FAV  = "favoris";
	public static final String SS = "soussol";
	public static final String KEY = "id";
	
	/**
	 * The id column is created first, so cursor index 0 is the id, 1 the date, 2 the time, 6 the
	 * precision and 7 the address.
	 */
	public static final String TABLE_CREATE =
		"CREATE TABLE " + TABLE_NAME + " (" +
		KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		DATE + " TEXT, " +
		HEURE + " TEXT, " +
		LONGITUDE + " REAL, " +
		LATITUDE + " REAL, " +
		VITESSE + " REAL, " +
		PRECISION + " REAL, " +
		ADRESSE + " TEXT, " +
		FAV + " REAL, " +
		SS + " REAL);";
		
	
	public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
	
	 public String sDate = null;
	 public String sMois = null;
	 public String sMoisSelect =null;
	 private Context context=null;
	 

	public PoaDAO(Context pContext) {
		super(pContext);
		context=pContext;
	}

	public void ajouter(MyPoa poa){
		// Créer un CV avec les valeurs associées à chaque colonne
		ContentValues value = new ContentValues();
		value.put(DATE, poa.getDate());
		value.put(HEURE, poa.getHeure());
		value.put(LONGITUDE, poa.getLongitude());
		value.put(LATITUDE, poa.getLatitude());
		value.put(VITESSE, poa.getVitesse());
		value.put(PRECISION, poa.getPrecision());
		value.put(ADRESSE, poa.getAdresse());
		value.put(FAV, poa.getFav());
		value.put(SS, poa.getSs());
		// Ajout
		mDb.insert(TABLE_NAME, null, value);
		
	}
	
	
	public void supprimer(long id) {
		// Supprimer la POA dont l'id est en paramètre
		mDb.delete(TABLE_NAME, KEY + " = ?", new String[]{String.valueOf(id)});
	}
	
	public void modifier(MyPoa poa){
		// Créer un CV avec les valeurs associées à chaque colonne
		ContentValues value = new ContentValues();
		value.put(DATE, poa.getDate());
		// Only the date column is rewritten; the other columns keep their stored values.
		mDb.update(TABLE_NAME, value, KEY + " = ?", new String[] { String.valueOf(poa.getId()) });
	}
	
	public Cursor selectionnerID(int id){
		// Returns null instead of an empty cursor, so callers must check for null before reading.
		Cursor c = mDb.rawQuery("select * from " + TABLE_NAME + " where " + KEY +" = "+ id,null);
		if(c.getCount()==0){
			c.close();
			c=null;
		}
		return c;
	}

	/**
	 * Builds one query over the current month of last year and the twelve months before it, then
	 * deletes each matching row.
	 */
	public Cursor GestionBase(){
		Cursor c ;
		 int mois,annee;
		 String Srequete;
		
		Calendar cal = Calendar.getInstance();
		mois=cal.get(Calendar.MONTH)+1;
		annee=cal.get(Calendar.YEAR);
		
		int i;
		// The year is moved back by one before any month is formatted, so the query starts from this
		// month of last year.
		annee = annee -1;
		if(0<=mois & mois<=9)
		{
			sMois ="0"+String.valueOf(mois);	
		}
		else
		{
			sMois=String.valueOf(mois);
		}
		
		// '%' stands for any day of that month.
		Srequete = "select * from POA where date like '%/"+sMois+"/"+annee+"'";
		
		for(i=1;i<= 12;i++)
		{
			// The month goes down twelve times from the current month; below January it wraps to
			// December of the year before. For example, starting from 03, it produces 02, 01, then 12.
			mois = mois - 1;
			if(mois==0)					{mois = 12; annee = annee - 1;}
			if(0<=mois & mois<=9)		{sMois = "0"+String.valueOf(mois);}
			else						{sMois=String.valueOf(mois);}
			
			Srequete = Srequete + " OR date like '%/" + sMois+"/"+annee+"'";
		}
		
		c = mDb.rawQuery(Srequete, null);
		
		// Each selected row is deleted once.
		while(c.moveToNext())
			{
			supprimer(c.getLong(0));
			}
		
		return c;
		
		
	}

	/**
	 * mode 1 selects today, mode 2 selects the current week back to its first day, and mode 3
	 * selects one month of any year. A moisSelect of 0 means the current month. Any other mode
	 * leaves the cursor null.
	 */
	public Cursor selectionner(int mode,int moisSelect) {
		// selectionner les POA demandée (sous forme de Cursor)
	 Cursor c = null;
	 String Sjours = null;
	 int jour,mois,annee;
	 Calendar cal = Calendar.getInstance();
	 jour=cal.get(Calendar.DAY_OF_MONTH);
	 mois=cal.get(Calendar.MONTH)+1;
	 annee=cal.get(Calendar.YEAR);
	 cal.get(Calendar.DAY_OF_WEEK);
	 
	 if(moisSelect==0){moisSelect=mois;}
	 
	 // Days and months are zero-padded so they match the stored "dd/MM/yyyy" form; for example,
	 // day 5 of March gives "05/03".
	 if(0<=jour & jour<=9)      {sDate  ="0"+String.valueOf(jour); }
	 else						{sDate = String.valueOf(jour);     }
	 if(0<=mois & mois<=9)		{sMois  ="0"+String.valueOf(mois); }
	 else						{sMois = String.valueOf(mois);     }
	 if(0<=moisSelect & moisSelect<=9)		{sMoisSelect  ="0"+String.valueOf(moisSelect); }
	 else						{sMoisSelect = String.valueOf(moisSelect);     }

		Log.d(TAG,"sDate : "+sDate);
		Log.d(TAG,"sMois : "+sMois);
		
	if (mode == 1){
		//selection du jour
		c = mDb.rawQuery("select * from POA where date = '" + sDate + "/" + sMois + "/" + annee +"'", null);
	}
	if (mode == 2){
		//Selection de la semaine

		while(cal.get(Calendar.DAY_OF_WEEK)!= cal.getFirstDayOfWeek())
		{		Log.d(TAG,"boucle");
			// On the first pass the calendar is still today, so the date strings already formatted
			// above can be reused.
			if(Sjours== null){Sjours= "'"+sDate + "/" + sMois + "/" + annee + "'";}
			else{
				jour=cal.get(Calendar.DAY_OF_MONTH);
				mois=cal.get(Calendar.MONTH)+1;
				annee=cal.get(Calendar.YEAR);
				
				if(0<=jour & jour<=9)		{sDate  = "0"+String.valueOf(jour); }
				else						{sDate = String.valueOf(jour);     }
				if(0<=mois & mois<=9)		{sMois  = "0"+String.valueOf(mois); }
				else						{sMois = String.valueOf(mois);     }
				
				Sjours =Sjours + " OR date = '" + sDate + "/" + sMois + "/" + annee+"'" ;
			}
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		// If today is already the first day of the week, the loop never runs and only today is
		// selected.
		if(Sjours==null){Sjours= "'"+sDate + "/" + sMois + "/" + annee + "'";}
		else{
			jour=cal.get(Calendar.DAY_OF_MONTH);
			mois=cal.get(Calendar.MONTH)+1;
			annee=cal.get(Calendar.YEAR);

			if(0<=jour & jour<=9)		{sDate  = "0"+String.valueOf(jour); }
			else						{sDate = String.valueOf(jour);     }
			if(0<=mois & mois<=9)		{sMois  = "0"+String.valueOf(mois); }
			else						{sMois = String.valueOf(mois);     }
			
			Sjours =Sjours + " OR date = '" + sDate + "/" + sMois + "/" + annee+"'" ;
		}
		
		// Sjours opens with the first quoted date and then adds " OR date = ..." for each other
		// day, so it completes the "date =" condition started here.
		c = mDb.rawQuery("select * from POA where date = " + Sjours, null);
		
		Log.d(TAG,"requete : "+"select * from POA where date = " + Sjours);
	}
	
	if (mode == 3){
		//selection du Mois
		c = mDb.rawQuery("select * from POA where date like '%/"+sMoisSelect+"/%'", null);
	}
	
	// An empty result is turned into null; mode 1, 2 and 3 callers must test for null, not for
	// zero rows.
	if(c.getCount()==0){
		c.close();
		c=null;
	}

	return c;
}


public Cursor SelectionnerRemplire() {
	
	// Selects the rows whose address is still the placeholder text from resources, which marks
	// rows waiting for a real address.
	return mDb.rawQuery("select * from POA where adresse like ?", new String[]{context.getResources().getString(R.string.spasadresse)});
}

public void RemplacerAdresse(int key, String adresse){
	// Créer un CV avec les valeurs associées à chaque colonne
	ContentValues value = new ContentValues();
	value.put(ADRESSE,adresse);
	// The key is concatenated into the SQL; it is an int, so only a number can appear there.
	mDb.update(TABLE_NAME, value, KEY + " = " +key, null);
}

}

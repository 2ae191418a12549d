package jp.obreto.kurohige.sekai;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The player's knives, one manager per process. They are read from a private file on first use,
 * one knife id per line, and written back by write.
 */
public class SKKnifeManager
{
	private final static String FILE_NAME = "SKKnife.dat";
	// サーバーが配るナイフと同じ長さのID
	private final static int KNIFE_ID_LENGTH = 256;

	private static SKKnifeManager s_manager = null;
	private ArrayList<SKKnife> m_arrKnife = new ArrayList<SKKnife>();

	public static synchronized SKKnifeManager manager(Context context)
	{
		if(s_manager == null)
		{
			s_manager = new SKKnifeManager();
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(FILE_NAME), "UTF-8"));
				for(String strLine = reader.readLine(); strLine != null; strLine = reader.readLine())
				{
					s_manager.addKnifeWithID(strLine);
				}
				reader.close();
			}
			catch(IOException e)
			{
				// まだファイルがない（ナイフなし）
			}
		}
		return s_manager;
	}

	/**
	 * Adds num new knives, each with its own random id.
	 */
	public synchronized void addKnifeWithNumber(int num)
	{
		for(int i = 0; i < num; i++)
		{
			StringBuilder strID = new StringBuilder();
			while(strID.length() < KNIFE_ID_LENGTH)
			{
				strID.append(UUID.randomUUID().toString().replace("-", ""));
			}
			addKnifeWithID(strID.toString());
		}
	}

	public synchronized void addKnifeWithID(String strKnifeID)
	{
		m_arrKnife.add(new SKKnife(strKnifeID));
	}

	/**
	 * The knife the next stab uses, or null when there is none. It stays until removeKnife.
	 */
	public synchronized SKKnife knife()
	{
		return m_arrKnife.isEmpty() ? null : m_arrKnife.get(0);
	}

	public synchronized void removeKnife(SKKnife knife)
	{
		m_arrKnife.remove(knife);
	}

	public synchronized void write(Context context)
	{
		try
		{
			OutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			for(SKKnife knife : m_arrKnife)
			{
				out.write((knife.m_strKnifeID + "\n").getBytes("UTF-8"));
			}
			out.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
}

/*
 * Holds fixed static lookup tables for plugin ids. One map takes eleven ids to values spaced four
 * apart from 10000. The same eleven ids are also split into nine primary and two secondary ids,
 * and one package name is mapped to an id. The static block also builds a provider client, so the
 * application instance must exist when this class is first loaded.
 */
package obbetra.filexpertcore.registry;

import android.util.ArrayMap;

import java.util.ArrayList;

import obbetra.filexpertcore.FeApplicationBase;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;

public class PluginIdTable {
	private static ArrayMap<Integer,Integer> idMap = new ArrayMap<Integer,Integer>();
	static {
		idMap.put(4098, 10000);
		idMap.put(4099, 10004);
		idMap.put(4102, 10008);
		idMap.put(4100, 10012);
		idMap.put(4107, 10016);
		idMap.put(4101, 10020);
		idMap.put(4108, 10024);
		idMap.put(4105, 10028);
		idMap.put(4106, 10032);
		idMap.put(4104, 10036);
		idMap.put(4109, 10040);
	}
	/**
	 * Returns the shared map itself, so a change made by any caller is seen by all.
	 */
	public static ArrayMap<Integer,Integer> getIdMap(){
		return idMap;
	}
	private static ArrayList<Integer> primaryIds = new ArrayList<Integer>();
	private static ArrayList<Integer> secondaryIds = new ArrayList<Integer>();
	private static ArrayMap<String,Integer> packageIdMap = new ArrayMap<String,Integer>();
	private static FeContentProviderClient localProvider = null;
	static{
		primaryIds.add(4098);  
		primaryIds.add(4099);
		primaryIds.add(4100);
		primaryIds.add(4107); 
		primaryIds.add(4101); 
		primaryIds.add(4105);
		primaryIds.add(4106);
		primaryIds.add(4104);
		primaryIds.add(4109);
		
		
		secondaryIds.add(4102);
		secondaryIds.add(4108);
		
		packageIdMap.put("com.valvolio.filexpert.plugins.dropbox", 4099);
		localProvider = new FeContentProviderClient(FeApplicationBase.getInstance(),"obbetra.filexpertcore.contentprovider.local");
	}
}

/*
 * Initializes the RushORM database at most once per process, with Group as its only registered
 * class. The static flag makes later calls return without doing anything, such as the one
 * GroupsActivity makes in each onCreate.
 */
package it.garsadex.groups;

import android.content.Context;

import co.uk.rushorm.android.AndroidInitializeConfig;
import co.uk.rushorm.core.Rush;
import co.uk.rushorm.core.RushCore;

import it.garsadex.groups.entities.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupsInitialization {

	private static boolean isGroupsDatabaseInitialized = false;
	
	public static void initGroupsDatabase(Context context){
		
		if (!isGroupsDatabaseInitialized){
			List<Class<? extends Rush>> classes = new ArrayList<Class<? extends Rush>>();
			classes.add(Group.class);
			
			AndroidInitializeConfig config = new AndroidInitializeConfig(context);
			config.setClasses(classes);
			
			RushCore.initialize(config); //init the orm db

			isGroupsDatabaseInitialized = true;
		}

	}

}

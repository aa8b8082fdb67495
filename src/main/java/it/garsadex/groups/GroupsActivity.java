/*
 * Lists the groups stored in the local RushORM database in a swipe-enabled list, and lets the user
 * delete one or open screens to create or join a group. onCreate initializes the database and
 * wires the views. Each onResume first rereads the groups from the database and then starts
 * GetGroups, whose success rereads them again. Deleting through the swipe menu removes the record
 * locally, posts the removal to the server with the device id and refreshes the list. The groups
 * field holds what the adapter was last given, and swipe positions index into it.
 */
package it.garsadex.groups;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import co.uk.rushorm.core.RushSearch;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.clans.fab.FloatingActionButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import it.garsadex.R;
import it.garsadex.WebViewActivity;
import it.garsadex.commons.Config;
import it.garsadex.commons.NautaSharedPreferences;
import it.garsadex.commons.Utils;
import it.garsadex.groups.adapters.GroupsAdapter;
import it.garsadex.groups.entities.Group;
import it.garsadex.groups.tasks.GetGroups;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupsActivity extends Activity{

	/**
	 * Replaced by refreshGroupsList with each fresh database read; the swipe handler looks up rows
	 * in it by position.
	 */
	private ArrayList<Group> groups = new ArrayList<Group>();
	private SwipeMenuListView listView;
	private GroupsAdapter groupsAdapter;
	private NautaSharedPreferences nsp;
	/**
	 * The image and the text below are shown in place of the list only when the database holds no
	 * groups.
	 */
	private ImageView iv_nogroups;
	private TextView tv_nogroups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//imposta feature per l'action bar e la nasconde
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		// Android accepts the feature request only before setContentView; with the action bar
		// feature on, getActionBar returns a bar, which is then hidden.
		getActionBar().hide();

		setContentView(R.layout.activity_groups);
		
		// Holds the device id that sendDeleteGroupToServer reads.
		nsp = new NautaSharedPreferences(this);

		//inizializza rushorm
		GroupsInitialization.initGroupsDatabase(getApplicationContext());

		//setto click listener per tornare indietro
		ImageView image_view_indietro = (ImageView)findViewById(R.id.image_indietro);
		image_view_indietro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView text_view_indietro = (TextView)findViewById(R.id.scritta_indietro);
		text_view_indietro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//listener per creare un gruppo
		ImageView iv_creategroup = (ImageView)findViewById(R.id.iv_creategroup);
		iv_creategroup.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Intent i = new Intent(GroupsActivity.this, WebViewActivity.class);
				i.putExtra("url", Config.GROUP_CREATE_URL);
				startActivity(i);
			}
		});
		
		//setto click sul floating button 
		FloatingActionButton floatingActionButton = (FloatingActionButton)findViewById(R.id.fab);
		floatingActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joining a group happens in RegistrazioneActivity; when the user comes back,
				// onResume reloads the list.
				Intent intent = new Intent(GroupsActivity.this, RegistrazioneActivity.class);
				startActivity(intent);
			}
		});
		
		//elementi grafici mostrati quando non esistono gruppi
		iv_nogroups = (ImageView)findViewById(R.id.iv_nogroups);
		tv_nogroups = (TextView)findViewById(R.id.tv_nogroups);
		
		//istanzia il gestore dei dati di gruppo
		groupsAdapter = new GroupsAdapter(GroupsActivity.this, groups);

		//istanzia la lista
		listView = (SwipeMenuListView)findViewById(R.id.listView);
		
		//setta l'adapter 
		listView.setAdapter(groupsAdapter);
		
		//set for SwipeMenu
		listView.setMenuCreator(getSwipeMenuCreator());

		//view on click listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}

		});

		//click sulle voci del menu swipe
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The menu creator adds a single item, so index 0 is always the delete action.
				switch (index) {
				case 0:
					try{
						if (groups != null){
							//elemento da eliminare
							Group group = groups.get(position);
							if (group != null){
								
								//ottiene il codice per il proprio gruppo
								String codiceGruppo = group.getCode();
								
								// The code is read before the record is deleted because the server
								// request below needs it.
								group.delete(); //elimina dal database
								sendDeleteGroupToServer(codiceGruppo); //rimuove il gruppo dal server
								refreshGroupsList(); //notifica che sono stati cambiati dei dati
							}
						}
					}catch(Exception e){
						// Any exception from the lookup, the delete or the request is only
						// printed; the menu still closes.
						e.printStackTrace();
					}
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});

	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Shows the locally stored groups at once, so they are visible while GetGroups is still
		// running.
		refreshGroupsList();
		updateListFromServer();
	}

	private void refreshGroupsList(){
		// Null when the database read failed; in that case the views keep their current state.
		groups = getAllGroups();
		
		if (groups != null){ //se esistono gruppi mostra la lista, altrimenti no
			
			// With at least one group the list replaces the placeholder image and text and the
			// adapter receives the new list; with none the placeholder is shown and the list
			// hidden.
			if (groups.size() > 0){
				iv_nogroups.setVisibility(View.GONE);
				tv_nogroups.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				groupsAdapter.updateData(groups);
			}else{
				iv_nogroups.setVisibility(View.VISIBLE);
				tv_nogroups.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			
		}
	}
	
	private SwipeMenuCreator getSwipeMenuCreator(){
		Utils.log("getSwipeMenuCreator");
		return new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// Width of the delete button: 50 dp converted to pixels for the current screen.
				deleteItem.setWidth(dp2px(50));
				deleteItem.setIcon(R.drawable.ic_action_discard);
				menu.addMenuItem(deleteItem);
			}
		};
	}
	
	private int dp2px(int dp) {
		// Negative input is treated as 1 dp. The value is scaled by screen density and truncated,
		// e.g. 50 dp at density 1.5 gives 75 px, and at 2.0 gives 100 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp < 0? 1 : dp, getResources().getDisplayMetrics());
	}
	
	//////////////////////////////////////////////////////////////////// DATABASE METHODS ////////////////////////////////////////////////////////////////////////////
	
	private ArrayList<Group> getAllGroups(){
		ArrayList<Group> list = null;
		try{
			// Copies the result of a query over all stored Group rows into an ArrayList; any
			// failure is printed and null is returned.
			list = new ArrayList<Group>(new RushSearch().find(Group.class));
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	
	private void updateListFromServer(){
		// The progress dialog opened in onBeforeStart is closed on both success and error; only
		// success rereads the database.
		GetGroups getGroups = new GetGroups(this, new GetGroups.GetGroupsHandler() {
			
			@Override
			public void onBeforeStart() {
				Utils.showProgressDialog(GroupsActivity.this, "attendere...");
				
			}
			
			@Override
			public void onSuccess() {
				refreshGroupsList();
				Utils.dismissProgressDialog(GroupsActivity.this);
				
			}
			
			@Override
			public void onError() {
				Utils.dismissProgressDialog(GroupsActivity.this);
				
			}
		});
		getGroups.execute();
	}
	
	/**
	 * Tells the server that this device left the group with the given code. The caller has already
	 * deleted the local record, and the reply, success or failure, is only logged.
	 */
	private void sendDeleteGroupToServer(String codiceGruppo){
		//uso AsyncHttpClient
		AsyncHttpClient client = new AsyncHttpClient();
		
		//ottiene l'uuid del dispositivo
		String uniqueid = nsp.getPreferences().getString("uniqueid", null);
		
		String url = Config.SERVER + "/nautaconnect/public//api/removegroup";
		
		//creo l'oggetto RequestParams e inserisco i parametri della richiesta
		RequestParams requestParams = new RequestParams();
		// Sent as the form parameters uuid and cg; the uuid value is null when no device id was
		// saved under uniqueid.
		requestParams.add("uuid", uniqueid);
		requestParams.add("cg", codiceGruppo);
		
		/* GESTIONE DELLA RISPOSTA */

					//mostra il progress per l'eliminazione
					Utils.showProgressDialog(GroupsActivity.this, "Attendere prego...");

					//lancia richiesta
					client.post(url, requestParams, new JsonHttpResponseHandler() {
						
						//successo
						@Override public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
							// Each callback closes the progress dialog opened before the post,
							// whichever way the request ends.
							Utils.log(response.toString());
							Utils.dismissProgressDialog(GroupsActivity.this);
						}
						
						//fallimento
						@Override public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
							Utils.log(String.valueOf(errorResponse));
							Utils.dismissProgressDialog(GroupsActivity.this);
						}
						
						//fallimento
						@Override public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONArray errorResponse) {
							Utils.log(errorResponse.toString());
							Utils.dismissProgressDialog(GroupsActivity.this);
						}
						
						//fallimento
						@Override public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
							Utils.log(responseString);
							Utils.dismissProgressDialog(GroupsActivity.this);
						}
					});

	}
}

/*
 * Lists every saved title with checkboxes and deletes the checked ones from `title_info` by their
 * row id. The list is rebuilt from the database on create and on each resume. Cancel closes the
 * screen without changes.
 */
package net.solnedor.stopwatchstudy;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

public class TitleDelete extends Activity {
	Button btnDel,btnCancel;
	
	SimpleCursorAdapter adapter;
	ListView listView;
	
	private final String TITLE_GET_LIST = "SELECT * FROM title_info ORDER BY _id DESC";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_delete);
		
		getDbData();
		
		btnDel = (Button)findViewById(R.id.btnDel);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The array can hold unchecked positions as false entries, so each position is
				// also tested with get.
				SparseBooleanArray sb = listView.getCheckedItemPositions();
				
				if (sb.size()==0) { // 아무것도 선택 되지 않고 삭제 버튼 클릭시
					return;
				} else {
					// Walks the positions from the last one down and deletes each checked row.
					for (int i = listView.getCount()-1 ; i >= 0; i--)
					{
						if (sb.get(i) == true)
						{
							SQLiteDatabase db = null;
							if (db == null) {
								db = openOrCreateDatabase("sqlite_stopwatch.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
							}
							
							// The adapter's item id is the row's `_id` column, so the delete
							// targets that exact row.
							String query = "DELETE FROM title_info WHERE _id="+adapter.getItemId(i);
							
							db.execSQL(query);
							if(db!=null) 
								db.close();
							
							// finish only asks for the screen to close, so the loop keeps running
							// and deletes the remaining checked rows.
							finish();

						}
					}
					listView.clearChoices();
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/*========  Start : 리스트뷰 갱신  ========*/
	@Override
	protected void onResume() {
		super.onResume();
		getDbData();
	}
	/*--------  End : 리스트뷰 갱신  --------*/
	
	/*========  Start : 리스트뷰 출력 ========*/
	  private void getDbData()
	  {
	   SQLiteDatabase db = null;
	   
	   if (db == null)
	   {
	    db = openOrCreateDatabase("sqlite_stopwatch.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
	   }
	   
	   Cursor c = db.rawQuery(TITLE_GET_LIST, null);
	   
	   startManagingCursor(c);
	   
	   listView = (ListView)findViewById(R.id.listView);
	   
	   // The built-in multiple-choice row layout supplies the checkbox for each title.
	   adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_multiple_choice, c, new String[] {"title"}, new int[] {android.R.id.text1});
	   
	   listView.setAdapter(adapter);
	   
	   listView.setDivider(new ColorDrawable(0xff959191));
	   listView.setDividerHeight(2);
	   // Multiple choice mode is what lets getCheckedItemPositions report more than one checked
	   // row.
	   listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	   
	   if(db!=null) 
	       db.close();
	  }
	  /*--------  End : 리스트뷰 출력 --------*/
}

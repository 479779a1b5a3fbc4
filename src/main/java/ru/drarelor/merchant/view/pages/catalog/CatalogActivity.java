/*
 * Screen that lists catalog descriptions from CatalogProvider and lets the user add, edit or
 * delete them through one text field. Tapping a row stores its id in the activity intent's
 * Extras.desc_id extra and loads its text into the field. Enter or the optional add button then
 * calls saveOrUpdate, which updates when that id is set and otherwise inserts after a duplicate
 * check. That extra is the shared edit state: each update and each confirmed delete removes it, so
 * the next save becomes an insert. The adapter's observer keeps the empty view and the count label
 * in step with the data.
 */
package ru.drarelor.merchant.view.pages.catalog;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.providers.CatalogProvider;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.ALocationActivity;
import ru.drarelor.merchant.view.components.dialogs.ConfirmAlert;

public class CatalogActivity extends ALocationActivity {
    /**
     * Given to the adapter so a row can ask for deletion by id; the first Handler passed to
     * ConfirmAlert does the delete, and null is passed as the second one.
     */
    private ClickHandler clickHandler = new ClickHandler() {
        @Override
        public void Check(final long id) {
            ConfirmAlert.show(CatalogActivity.this.getString(R.string.attention),CatalogActivity.this.getString(R.string.confirm_delete),CatalogActivity.this.getString(R.string.yes),CatalogActivity.this.getString(R.string.no),new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    CatalogProvider.getInstance(getApplicationContext()).deleteById(id);
                    // The edit id is dropped after any delete, even one for a different row, so
                    // the next save inserts rather than updating a row that may be gone.
                    getIntent().removeExtra(Extras.desc_id);
                    ((EditText)findViewById(R.id.textDesc)).getText().clear();
                }
            },null,CatalogActivity.this.getActivity());
        }
    };
    CatalogAdapter adapter;

    @Override
    protected void create() {
        // The adapter is built once over the cursor returned by load(); later refreshes go through
        // notifyDataSetChanged, not a new adapter.
        this.adapter = new CatalogAdapter(getActivity(),CatalogProvider.getInstance(getActivity()).load(),clickHandler);
        // Every data change recomputes which of list and empty view is shown and rewrites the
        // count label.
        this.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawList();
                updateInfo();
            }
        });
        ListView listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's long row id is narrowed to int to match the int extra that
                // saveOrUpdate reads back.
                editDescription((int) id);
            }
        });
        findViewById(R.id.textDesc).setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the Enter key-down is consumed, so no newline reaches the field; every
                // other key event returns false and keeps its default handling.
                if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
                    saveOrUpdate();
                    handled = true;
                }
                return handled;
            }
        });

        // The add button is looked up by name at runtime because not every layout has it;
        // getIdentifier returns 0 when the id does not exist.
        int resId = getActivity().getResources().getIdentifier("btnAdd", "id", getActivity().getPackageName());
        if(resId > 0 && findViewById(resId) != null){
            findViewById(resId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveOrUpdate();
                }
            });
        }
    }

    private void updateInfo(){
        // The label is optional in the same way; its count comes from the list view's adapter, so
        // an empty catalog shows 0.
        int resId = getActivity().getResources().getIdentifier("infoView", "id", getActivity().getPackageName());
        if(resId > 0 && findViewById(resId) != null) {
            ListView categoryGrid = (ListView) findViewById(R.id.listView1);
            ((TextView) findViewById(resId)).setText(getString(R.string.added) + " (" + categoryGrid.getAdapter().getCount() + ")");
        }
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.catalog);
    }

    @Override
    protected int getLayout() {
        return R.layout.catalog_act;
    }

    @Override
    protected AActivity getActivity() {
        return this;
    }

    private void editDescription(int id){
        // The id stays in the intent until an update or delete removes it, which turns the next
        // save into an update of this row.
        getIntent().putExtra(Extras.desc_id,id);
        String desc = CatalogProvider.getInstance(getApplicationContext()).getValue(id);
        EditText textDescView = (EditText)findViewById(R.id.textDesc);
        textDescView.setText(desc);
        // The cursor goes to the end of the loaded text so typing continues it.
        textDescView.setSelection(textDescView.getText().length());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the list on every return to the screen; this triggers the observer registered
        // in create.
        adapter.notifyDataSetChanged();
    }

    private void redrawList(){
        // Both views test the same count, so exactly one of list and empty view is visible.
        findViewById(R.id.listView1).setVisibility(adapter.getCount() > 0?View.VISIBLE:View.GONE);
        findViewById(R.id.emptyView).setVisibility(adapter.getCount() > 0?View.GONE:View.VISIBLE);
    }

    private void saveOrUpdate(){
        // A default of -1 means no row is being edited; since the test is id > 0, an id of 0 is
        // also treated as an insert.
        int id = getIntent().getExtras().getInt(Extras.desc_id, -1);
        EditText descEditText = (EditText) findViewById(R.id.textDesc);
        String value = descEditText.getText().toString();
        // Empty text only shows an error on the field and saves nothing.
        if(value.length() == 0){
            descEditText.setError(getString(R.string.enter_desc));
        }else{
            if(id > 0){
                CatalogProvider.getInstance(getApplicationContext()).update(id,value);
                getIntent().removeExtra(Extras.desc_id);
                ((EditText)findViewById(R.id.textDesc)).getText().clear();
            }else {
                // A new value is inserted only if getSame finds no row; any match shows the exists
                // error. The cursor is closed after either branch.
                Cursor same = CatalogProvider.getInstance(getApplicationContext()).getSame(value);
                if(same.moveToFirst()){
                    descEditText.setError(getString(R.string.desc_is_exists));
                }else {
                    CatalogProvider.getInstance(getApplicationContext()).insert(value);
                    ((EditText)findViewById(R.id.textDesc)).getText().clear();
                }
                same.close();
            }
        }
    }
}

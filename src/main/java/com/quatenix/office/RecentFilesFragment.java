/*
 * Lists recently opened files from saved history and reopens the one the user taps. A
 * HistoryAdapter backs the list. An AsyncHistoryLoadTask started in onStart hands the loaded
 * History items to a shared callback, which puts them into the adapter. Local "file" URIs open
 * directly in MainActivity. "ndrive" URIs first go through LoginActivity, and once login returns
 * OK, the GcsApi implementation opens the saved cloud info.
 */
package com.quatenix.office;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quatenix.office.gcs.GcsApi;
import com.quatenix.office.gcs.cloud.LoginActivity;
import com.quatenix.office.history.AsyncHistoryLoadTask;
import com.quatenix.office.history.HistoryAdapter;
import com.quatenix.office.persist.History;

import java.util.List;

public class RecentFilesFragment extends Fragment {

    /**
     * Created in onViewCreated and read by the callback when a load finishes, so loading must
     * start afterwards; onStart runs after onViewCreated.
     */
    private HistoryAdapter adapter;
    /**
     * Given both to the adapter and to each load task, so either can deliver a new item list.
     */
    private AsyncHistoryLoadTask.LoadCallback callback;
    private GcsApi gcsApi;
    private Bundle cloudInfo;
    private static final int REQUEST_LOGIN = 1012;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent and not attached; the fragment manager attaches the returned
        // view.
        return inflater.inflate(R.layout.fragment_recent_files, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = (ListView) view.findViewById(R.id.recent_file_list);
        View empty = view.findViewById(R.id.recent_file_empty);
        // The ListView shows this view whenever the adapter has no items, including before the
        // first load completes.
        list.setEmptyView(empty);
        callback = new AsyncHistoryLoadTask.LoadCallback() {
            @Override
            public void loadFinished(List<History> items) {
                adapter.setData(items);
                adapter.notifyDataSetChanged();
            }
        };

        adapter = new HistoryAdapter(getActivity(), callback, false);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFile(position);
            }
        });

        try {
            // The implementation class is chosen at build time through BuildConfig and created by
            // reflection. If that throws, the exception is printed and gcsApi stays null.
            gcsApi = (GcsApi) BuildConfig.GCS_API_IMPL.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh load on every start, so the list refreshes whenever the fragment becomes visible
        // again.
        new AsyncHistoryLoadTask(getActivity(), callback).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login started by openFile opens the cloud file, using the bundle
        // stored on the last "ndrive" tap. Other request codes and cancelled logins do nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOGIN) {
            gcsApi.openCloudFile(getActivity(), cloudInfo);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openFile(int index){
        History object = (History)adapter.getItem(index);

        String uri = object.getUri();

        // Entries without a URI are ignored, as are URIs starting with neither "file" nor
        // "ndrive".
        if (uri == null)
            return;

        if(uri.startsWith("file")){
            Intent intent = new Intent(getActivity(),MainActivity.class);
            intent.setData(Uri.parse(object.getUri()));
            // Marks the launch with the CALLEDFROMSYNAP extra set to true.
            intent.putExtra("CALLEDFROMSYNAP", true);
            startActivity(intent);
        }else if(uri.startsWith("ndrive")){
            // Kept in a field because the login result arrives later, in onActivityResult.
            cloudInfo = object.getAdditionalinfo();
            Intent i = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(i, REQUEST_LOGIN);
        }
    }

    /**
     * Static, so callers can get the title resource without creating the fragment.
     */
    public static int getTitle(){
       return R.string.start_recent_title;
    }
}

/*
 * Shows the user's notes in a two-column grid and keeps them in step with the server and the local
 * database. onCreate loads the stored notes into the notes list. The adapter then wraps that same
 * list, so every later change edits it in place and calls notifyDataSetChanged. A server fetch
 * runs on the first visit when online, and again on pull-to-refresh. Adding and editing go through
 * two full-screen dialogs that start network tasks. Their callbacks update the list, the database
 * and MainActivity's syncing flag. A successful edit leads to a full refetch, and that refetch is
 * what closes the detail dialog.
 */
package app.quavotec.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import app.quavotec.R;
import app.quavotec.activity.MainActivity;
import app.quavotec.adapter.NoteAdapter;
import app.quavotec.base.BaseFragment;
import app.quavotec.database.DatabaseUtil;
import app.quavotec.model.Note;
import app.quavotec.model.PrefKey;
import app.quavotec.networktask.AddNoteTask;
import app.quavotec.networktask.EditNoteTask;
import app.quavotec.networktask.GetNoteTask;
import app.quavotec.util.ViewUtils;

import butterknife.Bind;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;

public class NoteFragment extends BaseFragment implements NoteAdapter.Callback, AddNoteTask.CallBack, GetNoteTask.CallBack, EditNoteTask.CallBack {
    @Bind(R.id.rcvNote)
    SuperRecyclerView rcvNote;
    @Bind(R.id.btnNew)
    FloatingActionButton btnNew;
    @Bind(R.id.tvWarning)
    TextView tvWarning;

    private NoteAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * This is the only list the grid shows. It is filled from the database in onCreate, appended
     * to by onAddNoteSuccess and replaced in place by onGetNoteSuccess.
     */
    private ArrayList<Note> notes = new ArrayList<>();
    private AppCompatDialog dialogAdd, dialogDetail;
    private AppCompatEditText edtAddNote, edtEditNote;
    private AddNoteTask addNoteTask;
    private GetNoteTask getNoteTask;
    private EditNoteTask editNoteTask;
    /**
     * This is the id of the note last opened in the detail dialog. onItemClick sets it, and the
     * edit Done button sends it. It stays "0" until a note is opened.
     */
    private String currentNoteID = "0";
    private int currentPosition = 0;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_note;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading here fills notes before onViewCreated runs initComponents, so the warning can be
        // hidden when the database already holds notes.
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponents();
    }

    private void initComponents() {
        // The warning is only hidden here. With an empty list it keeps whatever visibility the
        // layout gives it.
        if (notes.size() > 0) {
            tvWarning.setVisibility(View.GONE);
        }
        initDialog();

        adapter = new NoteAdapter(notes);
        adapter.setCallback(this);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        rcvNote.setLayoutManager(layoutManager);
        rcvNote.setAdapter(adapter);

        // The automatic fetch needs both a connection and the first-time flag, which defaults to
        // true when it has never been stored. onGetNoteSuccess sets the flag to false, so later
        // visits show the database copy until the user pulls to refresh.
        if (ViewUtils.isNetworkOnline(getActivity()) && Prefs.getBoolean(PrefKey.IS_FIRST_TIME_NOTE.getKey(), true)) {
            getNoteTask = new GetNoteTask(getActivity());
            getNoteTask.setCallBack(this);
            getNoteTask.execute((Void) null);
            ((MainActivity) getActivity()).setSyncingNote(true);
        }

        rcvNote.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (ViewUtils.isNetworkOnline(getActivity())) {
                    getNoteTask = new GetNoteTask(getActivity());
                    getNoteTask.setCallBack(NoteFragment.this);
                    getNoteTask.execute((Void) null);
                    ((MainActivity) getActivity()).setSyncingNote(true);
                } else {
                    // No task was started, so nothing else would stop the refresh spinner.
                    rcvNote.setRefreshing(false);
                    Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initDialog() {
        //Add
        dialogAdd = new AppCompatDialog(getActivity());
        // Android requires window features to be requested before setContentView adds content.
        dialogAdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAdd.setContentView(R.layout.dialog_add_note);
        dialogAdd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialogAdd.findViewById(R.id.btnCancelNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAdd.cancel();
            }
        });

        edtAddNote = (AppCompatEditText) dialogAdd.findViewById(R.id.edtNote);

        dialogAdd.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isNetworkOnline(getActivity())) {
                    Toast.makeText(getActivity(), getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                    // The text is sent as HTML built from the editor's styled spans. For example,
                    // bold text turns into <b> markup.
                    addNoteTask = new AddNoteTask(getActivity(), Html.toHtml(edtAddNote.getText()));
                    addNoteTask.setCallBack(NoteFragment.this);
                    addNoteTask.execute((Void) null);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Detail
        dialogDetail = new AppCompatDialog(getActivity());
        dialogDetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The detail dialog reuses the add-note layout, so editing looks like adding, but
        // edtEditNote is a separate view instance in this second dialog.
        dialogDetail.setContentView(R.layout.dialog_add_note);
        dialogDetail.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        edtEditNote = (AppCompatEditText) dialogDetail.findViewById(R.id.edtNote);

        dialogDetail.findViewById(R.id.btnCancelNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDetail.cancel();
            }
        });

        dialogDetail.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isNetworkOnline(getActivity())) {
                    Toast.makeText(getActivity(), getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                    // This uses the id from the most recent onItemClick, so the dialog must have
                    // been opened through that method.
                    editNoteTask = new EditNoteTask(getActivity(), currentNoteID, Html.toHtml(edtEditNote.getText()));
                    editNoteTask.setCallBack(NoteFragment.this);
                    editNoteTask.execute((Void) null);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getData() {
        // Clearing first means a repeated call replaces the list instead of adding duplicates.
        notes.clear();
        notes.addAll(DatabaseUtil.getNotes());
    }

    @Override
    protected void bindEventHandlers() {
        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check keeps a second tap from wiping text in a dialog that is
                // already open. Each fresh open starts with an empty editor.
                if (!dialogAdd.isShowing()) {
                    edtAddNote.setText("");
                    dialogAdd.show();
                }
            }
        });
    }

    @Override
    protected void reloadWhenOpened(Bundle args) {

    }

    @Override
    public void onItemClick(int position) {
        if (!dialogDetail.isShowing()) {
            // Stored content is treated as HTML and turned back into styled text for editing. The
            // id and position are saved for the Done button.
            edtEditNote.setText(Html.fromHtml(notes.get(position).getContent()));
            currentNoteID = notes.get(position).getId();
            currentPosition = position;
            dialogDetail.show();
        }
    }

    @Override
    public void onAddNoteSuccess(String newNoteID) {
        addNoteTask = null;
        // The local entry, in the grid and the database, keeps the editor's plain text, not the
        // HTML sent to the server. A later fetch replaces it with the server copy.
        notes.add(new Note(newNoteID, edtAddNote.getText().toString()));
        // This saves the last element, which is the note just appended above.
        DatabaseUtil.saveNote(notes.get(notes.size() - 1));
        // A view that is gone has nothing more to show.
        if (getView() == null) {
            return;
        }
        tvWarning.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        Toast.makeText(getActivity(), getString(R.string.success), Toast.LENGTH_SHORT).show();
        dialogAdd.cancel();
    }

    @Override
    public void onAddNoteFailed() {
        if (getView() == null) {
            return;
        }
        addNoteTask = null;
        Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
        dialogAdd.cancel();
    }

    @Override
    public void onGetNoteSuccess(ArrayList<Note> notes) {
        // A view that is gone has nothing to show.
        if (getView() == null) {
            return;
        }
        // The first-time flag is cleared only on success, so a failed first fetch is retried the
        // next time the view is created.
        Prefs.putBoolean(PrefKey.IS_FIRST_TIME_NOTE.getKey(), false);
        getNoteTask = null;
        // The warning follows the fetched result: hidden when the server returned notes, shown
        // when it returned none.
        if (notes.size() > 0) {
            tvWarning.setVisibility(View.GONE);
        } else {
            tvWarning.setVisibility(View.VISIBLE);
        }
        //Store to db
        DatabaseUtil.clearNote();
        for (int i = 0; i < notes.size(); i++) {
            DatabaseUtil.saveNote(notes.get(i));
        }
        // The parameter shadows the field. this.notes is the list the adapter holds, and clear
        // plus addAll keeps that same instance.
        this.notes.clear();
        this.notes.addAll(notes);
        adapter.notifyDataSetChanged();
        // An edit finishes here, because onEditNoteSuccess starts this fetch and does not close
        // the dialog itself.
        if (dialogDetail.isShowing()) {
            dialogDetail.cancel();
        }
        ((MainActivity) getActivity()).setSyncingNote(false);
    }

    @Override
    public void onGetNoteFailed() {
        if (getView() == null) {
            return;
        }
        getNoteTask = null;
        // This stops the pull-to-refresh spinner after a failed fetch.
        rcvNote.setRefreshing(false);
        Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
        ((MainActivity) getActivity()).setSyncingNote(false);
    }

    @Override
    public void onEditNoteSuccess() {
        // Instead of patching the local entry, the whole list is fetched again. onGetNoteSuccess
        // then rewrites the list and database and closes the detail dialog.
        getNoteTask = new GetNoteTask(getActivity());
        getNoteTask.setCallBack(NoteFragment.this);
        getNoteTask.execute((Void) null);
    }

    @Override
    public void onEditNoteFailed() {
        if (getView() == null) {
            return;
        }
        editNoteTask = null;
        Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
    }
}

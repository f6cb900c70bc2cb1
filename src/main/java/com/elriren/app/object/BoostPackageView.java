/*
 * Compound view that lets the user pick boost packages for four slots and submit them. Slot 3 has
 * no views and stays empty. A build call stores the programe and reference. With a non-blank
 * reference it loads the already-boosted list first, and that result then starts the package
 * fetch; with a blank reference it fetches packages directly. Both results update per-slot Holder
 * views. The boost button gathers the checked slots into a BoostSelection array and sends it
 * through the rank update, and a successful update rebuilds the view. This view listens to all
 * three operations and tells them apart by identity.
 */
package com.elriren.app.object;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.activity.CommonDialog;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.logic.GetBoostPackageOperation;
import com.elriren.app.logic.GetPostBoostedListOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.UpdateBoostRankOperation;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Util;

import java.util.ArrayList;

public class BoostPackageView extends LinearLayout implements OperationListener, View.OnClickListener {

	/**
	 * Private Class
	 */
	private class Holder {
		CheckBox	boostSelectionCheckBox;
		View		boostSelectionLayout;
		View		unboostLayout;
		View		boostedLayout;
		View		progressBar;
	}

	/**
	 * Number of slots, indexed 0 to 3; package types 1, 2 and 4 map to indices 0, 1 and 3.
	 */
	private static final int BOOST_COUNT = 4;

	/**
	 * Private Members
	 */
	private GetBoostPackageOperation getBoostPackageOperation = null;
	private UpdateBoostRankOperation updateBoostRankOperation = null;
	private GetPostBoostedListOperation getPostBoostedListOperation = null;
	
	/**
	 * Valid boosted items from the latest boosted-list result; cleared and refilled on each such
	 * result.
	 */
	private ArrayList<PostBoostedItem> boostedItems;

	/**
	 * Only packages whose programe equals this value are shown.
	 */
	private int programe = 0;
	private String reference = "";
	/**
	 * When true, slot 1 (type 1) is checked and locked so the user cannot untick it.
	 */
	private boolean defaultSelect = false;
	private BoostSelection[] boostSelections;

	private ArrayList<Holder> holders;
	private View actionLayout;
	private Button selectAll, boost;

	/**
	 * Constructor
	 */
	public BoostPackageView(Context context) {
		super(context);
		this.init(context);
	}
	public BoostPackageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	/**
	 * Private Method
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this view lets the findViewById lookups below search its children.
		inflater.inflate(R.layout.view_boost, this, true);

		this.holders = new ArrayList<Holder>(BOOST_COUNT);
		this.boostedItems = new ArrayList<PostBoostedItem>(BOOST_COUNT);
		
		for (int i=1; i<=BOOST_COUNT; ++i) {
			Holder holder = null;
			if (i == 3) {
				//Slot 3 has no boost option.
			} else {
				holder = new Holder();
				// Ids are resolved by name plus slot number, e.g. check_box_boost_4 for slot 4, so
				// the layout needs matching ids for slots 1, 2 and 4.
				int id = AppController.getInstance().getResources().getIdentifier("check_box_boost_" + i, "id", AppController.getInstance().getApplicationContext().getPackageName());
				CheckBox checkbox = (CheckBox)findViewById(id);
				checkbox.setOnClickListener(this);
				holder.boostSelectionCheckBox = checkbox;
	
				id = AppController.getInstance().getResources().getIdentifier("layout_desc_boost_" + i, "id", AppController.getInstance().getApplicationContext().getPackageName());
				View view = findViewById(id);
				// Rows start disabled; updateBoostPackageItem enables them once a package arrives
				// for the slot.
				view.setClickable(false);
				view.setEnabled(false);
				view.setOnClickListener(this);
				holder.boostSelectionLayout = view;
	
				id = AppController.getInstance().getResources().getIdentifier("layout_unboost_" + i, "id", AppController.getInstance().getApplicationContext().getPackageName());
				view = findViewById(id);
				// The unboosted panel, boosted panel and spinner start hidden until a result
				// decides which one to show.
				view.setVisibility(View.GONE);
				holder.unboostLayout = view;
	
				id = AppController.getInstance().getResources().getIdentifier("layout_boosted_" + i, "id", AppController.getInstance().getApplicationContext().getPackageName());
				view = findViewById(id);
				view.setVisibility(View.GONE);
				holder.boostedLayout = view;
			
				id = AppController.getInstance().getResources().getIdentifier("progress_bar_boost_" + i, "id", AppController.getInstance().getApplicationContext().getPackageName());
				ProgressBar progressBar = (ProgressBar)findViewById(id);
				progressBar.setVisibility(View.GONE);
				holder.progressBar = progressBar;
			}
			// Stores null for slot 3, so every later loop must null-check the holder; index 2
			// always gives null.
			this.holders.add(i-1, holder);
		}

		this.actionLayout = findViewById(R.id.layout_action);
		// Actions stay hidden until a boosted-list result shows that at least one item is
		// unboosted.
		this.actionLayout.setVisibility(View.GONE);
		this.selectAll = (Button)findViewById(R.id.action_boost_select_all);
		this.selectAll.setOnClickListener(this);
		this.boost = (Button)findViewById(R.id.action_boost);
		this.boost.setOnClickListener(this);

		this.getBoostPackageOperation = new GetBoostPackageOperation(AppController.getInstance().getCurrentActivity());
		this.getBoostPackageOperation.setOperationListener(this);
		// Both fetches skip the progress dialog and use the per-slot spinners instead; the rank
		// update keeps its default.
		this.getBoostPackageOperation.setProgressDialogVisible(false);

		this.getPostBoostedListOperation = new GetPostBoostedListOperation(AppController.getInstance().getCurrentActivity());
		this.getPostBoostedListOperation.setOperationListener(this);
		this.getPostBoostedListOperation.setProgressDialogVisible(false);

		this.updateBoostRankOperation = new UpdateBoostRankOperation(AppController.getInstance().getCurrentActivity());
		this.updateBoostRankOperation.setOperationListener(this);
	}

	/**
	 * Public Method
	 */
	public void build(int programe, String reference) {
		this.buildView(programe, reference);
	}
	/**
	 * Builds with a blank reference, so only packages are fetched and proceed submits without a
	 * confirm dialog.
	 */
	public void build(int programe, boolean defaultSelect) {
		this.defaultSelect = defaultSelect;
		this.buildView(programe, "");
	}
	private void buildView(int programe, String reference) {
		this.programe = programe;
		this.reference = reference;
		
		// A non-blank reference loads existing boosts first; onExecuteComplete then starts the
		// package fetch.
		if (!reference.trim().equals("")) {
			this.getPostBoostedListOperation.setReference(reference);
			this.getPostBoostedListOperation.execute();
		} else {
			this.getBoostPackageOperation.execute();
		}
	}
	
	public ArrayList<PostBoostedItem> getBoostedItems() {
		// Returns the live field, which each boosted-list result clears and refills.
		return boostedItems;
	}
	
	private void updateBoostPackageItem(int position) {
		Holder holder = this.holders.get(position);
		if (holder != null) {
			// Called once a slot's package is known. The row becomes usable only if the slot is
			// not already boosted, and only then is the unboost panel shown. The spinner is hidden
			// either way.
			holder.boostSelectionLayout.setEnabled(holder.boostedLayout.getVisibility() != View.VISIBLE);
			holder.boostSelectionLayout.setClickable(holder.boostedLayout.getVisibility() != View.VISIBLE);
			
			if (holder.boostedLayout.getVisibility() != View.VISIBLE) {
				holder.unboostLayout.setVisibility(View.VISIBLE);
			}
			holder.progressBar.setVisibility(View.GONE);
		}
	}
	
	public BoostSelection[] getBoostSelections() {
		// Builds a fresh array of four on each call. A null holder gives rank type 0 and package
		// 0. Otherwise the rank type comes from the BoostPackage tagged on the checkbox, which a
		// package result must already have set. The package id is that package's value when the
		// box is checked, else 0; e.g. a checked type-2 package of value 7 gives rank type 2 and
		// package 7.
		this.boostSelections = new BoostSelection[BOOST_COUNT];
		for (int i=0; i<BOOST_COUNT; ++i) {
			this.boostSelections[i] = new BoostSelection();
			
			Holder holder = this.holders.get(i);
			if (holder != null) {
				this.boostSelections[i].setRankType(((BoostPackage)holder.boostSelectionCheckBox.getTag()).getType());
				this.boostSelections[i].setPackageId(holder.boostSelectionCheckBox.isChecked() ? ((BoostPackage)holder.boostSelectionCheckBox.getTag()).getValue() : 0);
			} else {
				this.boostSelections[i].setRankType(0);
				this.boostSelections[i].setPackageId(0);
			}
		}

		return this.boostSelections;
	}

	private void execute() {
		// Sends the current reference and selections; the OperationResponse overload of
		// onExecuteComplete handles the outcome.
		this.updateBoostRankOperation.setReference(reference);
		this.updateBoostRankOperation.setBoostSelections(getBoostSelections());
		this.updateBoostRankOperation.execute();
	}
	
	public void proceed() {
		// Counts checked slots. With none it shows an info dialog and sends nothing. With a
		// reference it asks for confirmation, and only command 1, the second caption (yes),
		// submits. Without a reference it submits at once.
		int selected = 0;
		for (int i=0; i<BOOST_COUNT; ++i) {
			Holder holder = this.holders.get(i);
			if (holder != null && holder.boostSelectionCheckBox.isChecked()) {
				selected++;
			}
		}
		if (selected == 0) {
			CommonDialog dailog = new CommonDialog(AppController.getInstance().getCurrentActivity(), "",
					AppController.getInstance().getResources().getString(R.string.dialog_boost_no_selection), CommonDialog.Type.DIALOG_INFO,
					new String[] { AppController.getInstance().getResources().getString(R.string.button_caption_ok) });
			dailog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
				@Override
				public void onClick(CommonDialog parent, int command) {
					parent.dismiss();
				}
			});
			dailog.show();
		} else if (!reference.trim().equals("")) {
			CommonDialog dailog = new CommonDialog(AppController.getInstance().getCurrentActivity(), "",
					AppController.getInstance().getResources().getString(R.string.dialog_boost_submit), CommonDialog.Type.DIALOG_COMFIRM,
					new String[] { AppController.getInstance().getResources().getString(R.string.button_caption_no),
								   AppController.getInstance().getResources().getString(R.string.button_caption_yes) });
			dailog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
				@Override
				public void onClick(CommonDialog parent, int command) {
					parent.dismiss();
					if (command == 1) {
						BoostPackageView.this.execute();
					}
				}
			});
			dailog.show();
		} else {
			this.execute();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// Toggles all child views first; the loop below then reapplies the per-slot locks that
		// this blanket change would override.
		Util.setViewsEnabled(this, View.class, enabled);

		for (int i=0; i<BOOST_COUNT; ++i) {
			Holder holder = this.holders.get(i);
			if (holder != null) {
				// A slot is locked when it already holds a boost, or when it is slot 1 and
				// defaultSelect is set. Locked rows stay disabled and lose their click listener
				// even while enabling.
				boolean locked = holder.boostedLayout.getVisibility() == View.VISIBLE || (i == 0 && this.defaultSelect);
				holder.boostSelectionLayout.setClickable(enabled && !locked);
				holder.boostSelectionLayout.setEnabled(enabled && !locked);
				holder.boostSelectionLayout.setOnClickListener(enabled && !locked ? BoostPackageView.this : null);
				if (i == 0 && this.defaultSelect) {
					holder.boostSelectionCheckBox.setEnabled(false);
				}
			}
		}

	}

	/**
	 * Listeners for All Operations
	 */
	@Override
	public boolean onBeforeExecute(Operation operation) {
		// Only the boosted-list fetch shows spinners; every operation gets true.
		if (operation == this.getPostBoostedListOperation) {
			for (int i=0; i<BOOST_COUNT; ++i) {
				Holder holder = this.holders.get(i);
				if (holder != null) {
					holder.progressBar.setVisibility(View.VISIBLE);	
				}
			}
		}
		return true;
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onExecuteComplete(Operation operation, ArrayList<? extends Object> results) {
		if (operation == this.getBoostPackageOperation) {
			ArrayList<BoostPackage> items = (ArrayList<BoostPackage>)results;
			for (int i=0; i<items.size(); ++i) {
				final BoostPackage item = items.get(i);
				// Keeps packages of this programe with type 1, 2 or 4, and the type minus one
				// picks the slot; e.g. type 4 goes to index 3.
				if (item.getPrograme() == this.programe 
					&& (		item.getType() == 1 
							 || item.getType() == 2 
							 || item.getType() == 4)) {
					Holder holder = this.holders.get(items.get(i).getType()-1);
					if (holder != null) {
						int id = AppController.getInstance().getResources().getIdentifier("text_comment_unboost_" + item.getType(), "id", AppController.getInstance().getApplicationContext().getPackageName());
						TextView textView = (TextView)findViewById(id);
						textView.setText(item.getText() + "\n" + item.getDescription());

						// The tag carries the package to getBoostSelections.
						holder.boostSelectionCheckBox.setTag(items.get(i));
						updateBoostPackageItem(item.getType() - 1);
						
						if (item.getType() == 1) { //Default boost.
							// With defaultSelect the box is checked and locked; otherwise the box
							// and its row follow this view's enabled state.
							holder.boostSelectionCheckBox.setChecked(this.defaultSelect);
							holder.boostSelectionCheckBox.setEnabled(!this.defaultSelect && this.isEnabled());
							holder.boostSelectionLayout.setClickable(!this.defaultSelect);
							holder.boostSelectionLayout.setEnabled(!this.defaultSelect && this.isEnabled());
							holder.boostSelectionLayout.setOnClickListener(this.defaultSelect ? null : BoostPackageView.this);
						}

					}
				}
			}			
		} else if (operation == this.getPostBoostedListOperation) {
			int boosteds = 0;
			// Each boosted-list result replaces the previous list.
			this.boostedItems.clear();
			ArrayList<PostBoostedItem> items = (ArrayList<PostBoostedItem>)results;
			for (int i=0; i<items.size(); ++i) {
				final PostBoostedItem item = items.get(i);
				Holder holder = this.holders.get(item.getType() - 1);
				if (holder != null) {
					// A valid item shows the boosted panel with duration and expiry, unchecks the
					// box so the slot is not sent again, and is counted. An invalid item reopens
					// the unboost panel.
					if (item.isValid()) {
						int id = AppController.getInstance().getResources().getIdentifier("text_comment_boosted_" + item.getType(), "id", AppController.getInstance().getApplicationContext().getPackageName());
						TextView textView = (TextView)findViewById(id);
						textView.setText(AppController.getInstance().getResources().getString(R.string.caption_boost_expired, item.getDuration(), item.getExpDate()));

						holder.boostedLayout.setVisibility(View.VISIBLE);
						holder.unboostLayout.setVisibility(View.GONE);
						holder.boostSelectionCheckBox.setChecked(false);
						this.boostedItems.add(item);
						boosteds++;
					} else {
						holder.boostedLayout.setVisibility(View.GONE);
						holder.unboostLayout.setVisibility(View.VISIBLE);
					}
					holder.progressBar.setVisibility(View.GONE);
				}					
			}
			// Actions hide only when the count equals the number of returned items; e.g. 3 items
			// with 3 valid gives GONE, and 3 items with 2 valid gives VISIBLE.
			this.actionLayout.setVisibility(boosteds == items.size() ? View.GONE : View.VISIBLE);
			
			// Packages are fetched only after the boosted state is set, so updateBoostPackageItem
			// can see which slots are boosted.
			this.getBoostPackageOperation.execute();
		}
	}
	@Override
	public void onExecuteComplete(Operation operation, Object result) {
	}
	@Override
	public void onExecuteComplete(Operation operation, OperationResponse result) {
		// A successful rank update rebuilds the view with the same programe and reference so new
		// boosts show, then confirms with a toast.
		if (operation == this.updateBoostRankOperation && result.getCode() == OperationResponse.RESPONSE_OK) {
			this.build(this.programe, this.reference);
			Util.showToast(AppController.getInstance().getResources().getString(R.string.hint_boost_post_done));
		}
	}
	@Override
	public void onError(Operation operation, String errorMsg) {
		// Only boosted-list failures are handled: spinners are hidden and the message is shown.
		// Other failures are ignored here.
		if (operation == this.getPostBoostedListOperation) {
			for (int i=0; i<BOOST_COUNT; ++i) {
				Holder holder = this.holders.get(i);
				if (holder != null) {
					holder.progressBar.setVisibility(View.GONE);
				}
			}
			Util.showToast(errorMsg);
		}
	}
	
	/**
	 * Listeners for All Widgets
	 */
	@Override
	public void onClick(View v) {
		// Select all checks every slot that shows its unboost panel, then disables itself.
		if (v == this.selectAll) {
			for (int i=0; i<BOOST_COUNT; ++i) {
				Holder holder = this.holders.get(i);
				if (holder != null && holder.unboostLayout.getVisibility() == View.VISIBLE) {
					holder.boostSelectionCheckBox.setChecked(true);
				}
			}
			
			this.selectAll.setEnabled(false);
		} else if (v == this.boost) {
			proceed();
		} else {
			// A row click toggles its slot's checkbox. Checkbox clicks also land here; the box has
			// already toggled itself and matches no row, so only the select-all state is
			// recomputed.
			for (int i=0; i<BOOST_COUNT; ++i) {
				Holder holder = this.holders.get(i);
				if (holder != null && v == holder.boostSelectionLayout) {
					holder.boostSelectionCheckBox.setChecked(!holder.boostSelectionCheckBox.isChecked());
				}
			}

			// Select all stays enabled while any unboosted slot is still unchecked.
			boolean showSelectAll = false;
			for (int i=0; i<BOOST_COUNT; ++i) {
				Holder holder = this.holders.get(i);
				if (holder != null && holder.unboostLayout.getVisibility() == View.VISIBLE && !holder.boostSelectionCheckBox.isChecked()) {
					showSelectAll = true;
					break;
				}
			}
			
			this.selectAll.setEnabled(showSelectAll);
		}
	}
}

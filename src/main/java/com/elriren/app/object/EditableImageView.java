/*
 * A compound view that shows one image with an optional caption and lets the user replace, edit or
 * remove that image through a popup menu opened by tapping it. Picking and editing run in
 * EditImageActivity. Its results come back as local broadcasts, and the receiver accepts only
 * those carrying this instance's token, and only while the view is attached to a window. A camera
 * or gallery result goes through startAviary, which reserves a temp output file and opens the edit
 * step. An edit result is loaded by an ImageReader task, and the bitmap is stored when that task
 * calls onFinish. The action listener must be set before any menu action, download or upload,
 * because those paths call it directly.
 */
package com.elriren.app.object;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.elriren.app.R;
import com.elriren.app.activity.CommonDialog;
import com.elriren.app.activity.CommonDialog.OnButtonClickListener;
import com.elriren.app.activity.CommonDialog.Type;
import com.elriren.app.activity.EditImageActivity;
import com.elriren.app.listener.AsyncResponse;
import com.elriren.app.listener.EditableImageViewActionListener;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.elriren.app.util.Util;
import com.galvemex.android.widget.ActionItem;
import com.galvemex.android.widget.QuickAction;
import com.galvemex.android.widget.QuickAction.OnActionItemClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Also serves as the delegate for its own reader and uploader tasks, as the click listener of its
 * inner ImageView and as the item listener of its popup menu.
 */
public class EditableImageView extends RelativeLayout implements AsyncResponse, OnClickListener, OnActionItemClickListener {

    /* Properties */

    public static final int IMAGE_ASSIGN = 0x01;

    /**
     * Action codes run from 1 to 4 in declaration order and are passed as the second argument of
     * the listener's onAction.
     */
    public static final int IMAGE_REMOVE = IMAGE_ASSIGN + 1;

    public static final int IMAGE_UPLOADED = IMAGE_REMOVE + 1;

    public static final int IMAGE_DOWNLOADED = IMAGE_UPLOADED + 1;

    /**
     * Lets the anonymous receiver and image listener pass this view to the action listener, since
     * this inside them refers to the anonymous class.
     */
    private EditableImageView owner;

    /**
     * The class simple name plus a random UUID, unique per instance, so several of these views on
     * one screen each react only to their own results.
     */
    private String token;

    private QuickAction quickAction;

    private BroadcastReceiver actionReceiver;

    private ActionItem actionImgFromCamera;

    private ActionItem actionImgFromGallery;

    private ActionItem actionImgEdit;

    private ActionItem actionImgRemove;

    private TextView textView;

    private ImageView imageView;

    private ImageLoader imageLoader;

    private ImageReader imageReader;

    private ImgurUploader imgurUploader;

    private EditableImageViewActionListener actionListener;

    /**
     * Kept in step with imagePath by setImagePath and setImageUri, and the two are nulled
     * together.
     */
    private Uri imageUri = null;

    private String imagePath = null;

    /**
     * Path held before a fresh capture reserved a new temp file, restored if that edit is
     * cancelled.
     */
    private String prevImagePath = null;

    private File galleryFolder;

    /**
     * Temp file reserved by startAviary for a fresh pick, and passed to the media scanner once the
     * edit result arrives.
     */
    private File imageFile;

    private String text;

    private Drawable placeholder;

    private boolean textVisible;

    /**
     * Layout attribute values copied into the working fields text, placeholder and textVisible at
     * construction.
     */
    private String origText;

    private Drawable origPlaceholder;

    private boolean origTextVisible;

    /**
     * True when the current image is being edited and false for a fresh camera or gallery pick. It
     * decides whether startAviary reserves a new file and whether a result notifies the listener
     * or a cancel deletes the file.
     */
    private boolean isEditMode = false;

    /**
     * Only ever set to true here; uploadImage refuses to upload while it is false.
     */
    private boolean isModified = false;

    /**
     * Bitmap most recently shown from the reader task or a download, or null after removal;
     * isContentImage tests it.
     */
    private Bitmap image = null;

    /* Methods */

    public EditableImageView(Context context) {
	super(context);
	init(context);
    }

    public EditableImageView(Context context, AttributeSet attrs) { // For layout
	super(context, attrs);
	// Reads styleable entries by index: 0 is the caption, 1 the placeholder drawable and 2 the
	// caption visibility, which defaults to false. They are copied into the working fields before
	// init so that init applies them.
	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditableImageView, 0, 0);
	origText = a.getString(0);
	origPlaceholder = a.getDrawable(1);
	origTextVisible = a.getBoolean(2, false);
	// A TypedArray must be recycled once its values are read.
	a.recycle();
	text = origText;
	placeholder = origPlaceholder;
	textVisible = origTextVisible;
	init(context);
    }

    private void init(Context context) {
	Object systemService = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	LayoutInflater inflater = (LayoutInflater) systemService;
	// Attaches the inflated children to this layout, so the findViewById calls below find the
	// inner text and image views.
	inflater.inflate(R.layout.view_editable_image, this, true);
	token = getClass().getSimpleName() + UUID.randomUUID().toString();
	galleryFolder = Util.createFolders(AppController.getInstance().getResources().getString(R.string.temp_folder));
	imageLoader = AppController.getInstance().getImageLoader();
	owner = this;
	actionImgFromCamera = new ActionItem(Const.ACTION_IMG_PICK_CAMERA, getResources()
		.getString(R.string.action_image_camera), getResources().getDrawable(R.drawable.ic_action_picture_camera));
	actionImgFromGallery = new ActionItem(Const.ACTION_IMG_PICK_GALLERY, getResources().getString(
		R.string.action_image_gallery), getResources().getDrawable(R.drawable.ic_action_picture_gellery));
	actionImgEdit = new ActionItem(Const.ACTION_IMG_EDIT, getResources()
		.getString(R.string.action_image_edit), getResources().getDrawable(R.drawable.ic_action_picture_edit));
	actionImgRemove = new ActionItem(Const.ACTION_IMG_REMOVE, getResources().getString(
		R.string.action_image_remove), getResources().getDrawable(R.drawable.ic_action_picture_remove));
	textView = (TextView) findViewById(R.id.item_desc);
	imageView = (ImageView) findViewById(R.id.item_image);
	// Without a placeholder attribute (always the case for the one-argument constructor), the
	// drawable set in the inflated layout becomes the placeholder that a remove action restores.
	if (placeholder == null) {
	    placeholder = imageView.getDrawable();
	}
	// A blank or whitespace-only caption leaves the layout's own text in place.
	if (text != null && !text.trim().equals("")) {
	    textView.setText(text);
	}
	if (placeholder != null) {
	    // ImageView ignores setImageDrawable when given the drawable it already holds, and the
	    // placeholder may be exactly that drawable, so clearing first forces it to be applied.
	    imageView.setImageDrawable(null);
	    imageView.setImageDrawable(placeholder);
	}
	actionReceiver = new BroadcastReceiver() {

	    private Bundle bundle;

	    @Override
	    public void onReceive(Context context, Intent intent) {
		bundle = intent.getExtras();
		// Skips intents without extras and results launched by other instances, matched through
		// the token this class puts on every launch.
		if (bundle != null && bundle.getString("IMAGE_TOKEN").equals(token)) {
		    if (intent.getAction().equals("com.elriren.app.intent.action.RESULT_OK")) {
			// Camera (ACTION_IMG_PICK_CAMERA) or gallery (ACTION_IMG_PICK_GALLERY) results only deliver a source image; it is marked
			// modified and passed straight on to the edit step (ACTION_IMG_EDIT).
			if (bundle.getInt("IMAGE_ACTION") == Const.ACTION_IMG_PICK_CAMERA
				|| bundle.getInt("IMAGE_ACTION") == Const.ACTION_IMG_PICK_GALLERY) {
			    isModified = true;
			    startAviary((Uri) bundle.getParcelable("IMAGE_OUTPUT_FIL_URI"));
			} else if (bundle.getInt("IMAGE_ACTION") == Const.ACTION_IMG_EDIT) {
			    if (bundle.getBoolean("IMAGE_MODIFIED")) {
				isModified = true;
			    }
			    // The bitmap arrives later in onFinish; until then the view stays blank, because
			    // updateImage clears it.
			    updateImage((Uri) bundle.getParcelable("IMAGE_OUTPUT_FIL_URI"));
			    if (imageFile != null) {
				MediaScannerConnection.scanFile(AppController.getInstance().getApplicationContext(), new String[] { imageFile.getAbsolutePath() }, null, null);
			    }
			    // Only a fresh pick notifies IMAGE_ASSIGN, passing the output path reserved in
			    // startAviary; finishing an edit of the current image sends nothing.
			    if (!isEditMode) {
				actionListener.onAction(owner, IMAGE_ASSIGN, imagePath);
			    }
			}
		    } else if (intent.getAction().equals("com.elriren.app.intent.action.RESULT_CANCEL")) {
			// A cancelled edit of a fresh capture deletes the temp output file reserved in
			// startAviary and restores the previous path; a cancelled edit of an existing image keeps the file.
			if (bundle.getInt("IMAGE_ACTION") == Const.ACTION_IMG_EDIT) {
			    if (!isEditMode) {
				removePreviewFile();
				setImagePath(prevImagePath);
			    }
			}
		    }
		}
	    }
	};
	setTextVisible(textVisible);
	imageView.setOnClickListener(this);
    }

    public void setTextVisible(boolean visible) {
	textVisible = visible;
	// GONE also frees the caption's layout space, unlike INVISIBLE.
	textView.setVisibility(textVisible ? View.VISIBLE : View.GONE);
    }

    public void setText(String text) {
	this.text = text;
	textView.setText(text);
    }

    public void setActionListener(EditableImageViewActionListener actionListener) {
	this.actionListener = actionListener;
    }

    public EditableImageViewActionListener getActionListener() {
	return actionListener;
    }

    public void setImagePath(String imagePath) {
	if (imagePath != null) {
	    this.imagePath = imagePath;
	    this.imageUri = Uri.parse("file://" + this.imagePath);
	} else {
	    this.imagePath = null;
	    this.imageUri = null;
	}
    }

    public void setImageUri(Uri imageUri) {
	if (imageUri != null) {
	    this.imageUri = imageUri;
	    this.imagePath = Util.getAbsolutePath(this.imageUri);
	} else {
	    this.imagePath = null;
	    this.imageUri = null;
	}
    }

    /**
     * A new popup is built on every call. Edit and remove are offered only while a path is set,
     * and camera and gallery are always offered.
     */
    public void showMenu() {
	quickAction = new QuickAction(getContext());
	quickAction.addActionItem(actionImgFromCamera);
	quickAction.addActionItem(actionImgFromGallery);
	if (this.imagePath != null) {
	    quickAction.addActionItem(actionImgEdit);
	    quickAction.addActionItem(actionImgRemove);
	}
	quickAction.setOnActionItemClickListener(this);
	quickAction.setAnimStyle(3);
	quickAction.show(this);
    }

    public String getImagePath() {
	return this.imagePath;
    }

    @Override
    public void onClick(View v) {
	showMenu();
    }

    @Override
    protected void onAttachedToWindow() {
	super.onAttachedToWindow();
	IntentFilter intentFilter = new IntentFilter();
	intentFilter.addAction("com.elriren.app.intent.action.RESULT_OK");
	intentFilter.addAction("com.elriren.app.intent.action.RESULT_CANCEL");
	// Registration is paired with onDetachedFromWindow, so results broadcast while the view is
	// detached are lost.
	LocalBroadcastManager.getInstance(AppController.getInstance()).registerReceiver(actionReceiver, intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
	super.onDetachedFromWindow();
	LocalBroadcastManager.getInstance(AppController.getInstance()).unregisterReceiver(actionReceiver);
    }

    @Override
    public void onItemClick(QuickAction source, int pos, int actionId) {
	if (actionId == Const.ACTION_IMG_PICK_CAMERA) {
	    isEditMode = false;
	    Intent intent = new Intent(AppController.getInstance(), EditImageActivity.class);
	    // Needed because the activity is started from the application context rather than an
	    // activity.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.putExtra("IMAGE_ACTION", Const.ACTION_IMG_PICK_CAMERA);
	    intent.putExtra("IMAGE_TOKEN", token);
	    AppController.getInstance().startActivity(intent);
	} else if (actionId == Const.ACTION_IMG_PICK_GALLERY) {
	    isEditMode = false;
	    Intent intent = new Intent(AppController.getInstance(), EditImageActivity.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.putExtra("IMAGE_ACTION", Const.ACTION_IMG_PICK_GALLERY);
	    intent.putExtra("IMAGE_TOKEN", token);
	    AppController.getInstance().startActivity(intent);
	} else if (actionId == Const.ACTION_IMG_EDIT) {
	    isEditMode = true;
	    // Edits the current image in place: startAviary uses this URI as both source and output.
	    startAviary(imageUri);
	} else if (actionId == Const.ACTION_IMG_REMOVE) {
	    // The path is cleared first, so the listener receives null as the path for IMAGE_REMOVE.
	    this.setImagePath(null);
	    updateRemoveImage();
	    actionListener.onAction(this, IMAGE_REMOVE, imagePath);
	}
    }

    /**
     * Frees the shown bitmap and shows the placeholder again. It expects the current drawable to
     * be a BitmapDrawable, which holds when remove is offered because an image path is then set.
     */
    private void updateRemoveImage() {
	BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
	bd.getBitmap().recycle();
	imageView.setImageDrawable(null);
	imageView.setImageDrawable(placeholder);
	image = null;
    }

    /**
     * Checks storage, sets the output target, then launches the edit step. A fresh pick gets a
     * newly reserved temp file as output, and an edit writes back to the given URI. The source
     * URI, output URI, token and modified flag all travel in the intent.
     */
    private void startAviary(Uri uri) {
	if (!Util.isExternalStorageAvilable()) {
	    CommonDialog errorDialog = new CommonDialog(AppController.getInstance().getApplicationContext(), "", AppController.getInstance().getResources()
		    .getString(R.string.dialog_error_no_storage), Type.DIALOG_WARNING, new String[] { AppController.getInstance().getResources()
		    .getString(R.string.button_caption_ok) });
	    errorDialog.setOnButtonClickListener(new OnButtonClickListener() {
		@Override
		public void onClick(CommonDialog parent, int buttonValue) {
		    parent.dismiss();
		}
	    });
	    errorDialog.show();
	} else {
	    if (!isEditMode) {
		imageFile = Util.getNextFileName(galleryFolder);
		// Without a free file name it shows an error and returns before touching the current path,
		// so nothing is launched.
		if (imageFile == null) {
		    CommonDialog errorDialog = new CommonDialog(AppController.getInstance().getApplicationContext(), "", AppController.getInstance().getResources()
			    .getString(R.string.dialog_error_file_create), Type.DIALOG_ERROR, new String[] { AppController.getInstance().getResources()
			    .getString(R.string.button_caption_ok) });
		    errorDialog.setOnButtonClickListener(new OnButtonClickListener() {
			@Override
			public void onClick(CommonDialog parent, int buttonValue) {
			    parent.dismiss();
			}
		    });
		    errorDialog.show();
		    return;
		}
		// The old path must be saved before setImagePath overwrites it, or a cancel could not
		// restore it.
		prevImagePath = imagePath;
		setImagePath(imageFile.getAbsolutePath());
	    } else {
		setImageUri(uri);
	    }
	    Intent intent = new Intent(AppController.getInstance(), EditImageActivity.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.putExtra("IMAGE_ACTION", Const.ACTION_IMG_EDIT);
	    intent.putExtra("IMAGE_TOKEN", token);
	    intent.putExtra("IMAGE_MODIFIED", isModified);
	    intent.putExtra("IMAGE_SOURCE_FIL_URI", uri);
	    intent.putExtra("IMAGE_OUTPUT_FIL_URI", imageUri);
	    AppController.getInstance().startActivity(intent);
	}
    }

    private void updateImage(Uri uri) {
	imageView.setImageDrawable(null);
	// A new reader replaces the old one, so onFinish ignores any earlier reader still running.
	imageReader = new ImageReader(uri, imageView);
	imageReader.setDelegate(this);
	imageReader.execute();
    }

    /**
     * Returns false and does nothing when no path is set; otherwise it deletes the file, rescans
     * its path and clears both path fields.
     */
    public boolean removePreviewFile() {
	boolean removed = false;
	if (this.imagePath != null) {
	    Util.deleteFileNoThrow(this.imagePath);
	    // Must run before imagePath is nulled, since updateMedia scans the path held in that
	    // field.
	    updateMedia();
	    this.imagePath = null;
	    this.imageUri = null;
	    removed = true;
	}
	return removed;
    }

    private void updateMedia() {
	MediaScannerConnection.scanFile(AppController.getInstance().getApplicationContext(), new String[] { this.imagePath }, null, null);
    }

    public boolean isContentImage() {
	return (image != null);
    }

    /**
     * Starts an upload only when a bitmap is shown and has been modified, and returns true once
     * the task is started, not when it succeeds. The result arrives through onFinish or onError.
     */
    public boolean uploadImage() {
	boolean isUploaded = false;
	if (isContentImage() && isModified) {
	    imgurUploader = new ImgurUploader(true);
	    imgurUploader.setDelegate(this);
	    imgurUploader.setImagePath(imagePath);
	    // executeOnExecutor exists from API 11; the thread pool lets the upload run beside other
	    // AsyncTasks instead of queuing behind them.
	    if (Build.VERSION.SDK_INT >= 11) {
		imgurUploader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    } else {
		imgurUploader.execute();
	    }
	    isUploaded = true;
	}
	return isUploaded;
    }

    @Override
    public void onFinish(AsyncTask<?, ?, ?> taskCaller, Uri imageUri, Bitmap imageBitmap) {
	// Identity comparison drops results from any reader other than the latest one.
	if (taskCaller == imageReader) {
	    imageView.setImageBitmap(null);
	    imageView.setImageBitmap(imageBitmap);
	    setImageUri(imageUri);
	    image = imageBitmap;
	}
    }

    @Override
    public void onFinish(AsyncTask<?, ?, ?> taskCaller, String urlPath) {
	if (taskCaller == imgurUploader) {
	    actionListener.onAction(this, EditableImageView.IMAGE_UPLOADED, urlPath);
	}
    }

    @Override
    public void onError(AsyncTask<?, ?, ?> taskCaller, int errorCode, String errorMessage) {
	if (taskCaller == imgurUploader) {
	    actionListener.onUploadError(this, errorCode, errorMessage);
	}
    }

    /**
     * Does nothing for a null or invalid URL. A loaded bitmap is shown, saved as a PNG temp file
     * whose path becomes the image path, and reported as IMAGE_DOWNLOADED. isModified is left
     * alone, so a downloaded image is not uploaded unless edited later.
     */
    public void loadImage(String url) {
	if (url != null && URLUtil.isValidUrl(url)) {
	    imageLoader.get(url, new ImageListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
		    imageView.setImageResource(R.drawable.img_profile_placeholder);
		}

		@Override
		public void onResponse(ImageContainer response, boolean isImmediate) {
		    // Volley may call this first with a null bitmap on a cache miss, which shows the
		    // placeholder until a second call delivers the image.
		    image = response.getBitmap();
		    if (image != null) {
			imageView.setImageBitmap(image);
			try {
			    File imageFile = Util.createTempFile();
			    OutputStream fileOutputStream = new FileOutputStream(imageFile);
			    // Quality 100 has no effect for lossless PNG.
			    image.compress(CompressFormat.PNG, 100, fileOutputStream);
			    fileOutputStream.close();
			    setImagePath(imageFile.getAbsolutePath());
			    actionListener.onAction(owner, IMAGE_DOWNLOADED, imagePath);
			} catch (Exception e) {
			    // If the file cannot be written, the path is left unchanged and the listener is
			    // not notified, though the bitmap is already shown.
			    e.printStackTrace();
			}
		    } else {
			imageView.setImageResource(R.drawable.img_profile_placeholder);
		    }
		}
	    });
	}
    }
}

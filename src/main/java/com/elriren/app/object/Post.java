/*
 * Turns one listing record from the server into an object that screens can show and act on.
 * valueOf fills a PostData from a JSON object, or from each object in an array. It tidies prices,
 * picks images and the avatar, works out whether the signed-in user owns the post, and picks the
 * tag drawables. Each Post also builds its own click handlers. These open other screens, the
 * dialer, SMS, a share chooser or a map, or they run a server operation after a yes/no dialog.
 * Those operations report back to this same Post. It matches the finished operation to the one it
 * started, then either updates local state and notifies its PostActionListener or shows an error
 * dialog.
 */
package com.elriren.app.object;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;

import com.elriren.app.R;
import com.elriren.app.activity.BargianActivity;
import com.elriren.app.activity.BrowsePrivateChatActivity;
import com.elriren.app.activity.CommonDialog;
import com.elriren.app.activity.CommonDialog.OnButtonClickListener;
import com.elriren.app.activity.PrivateBrowsePostActivity;
import com.elriren.app.activity.PrivateChatActivity;
import com.elriren.app.activity.PublicBrowsePostActivity;
import com.elriren.app.activity.ReviewActivity;
import com.elriren.app.listener.OperationListener;
import com.elriren.app.listener.PostActionListener;
import com.elriren.app.logic.ActivatePostOperation;
import com.elriren.app.logic.AddWatchListOperation;
import com.elriren.app.logic.Operation;
import com.elriren.app.logic.TogglePostAvailabilityOperation;
import com.elriren.app.logic.UpdatePostStatusOperation;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.galvemex.android.util.Net;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as both the model that a list row binds to and the OperationListener for the server calls
 * its own buttons start. A completed call therefore comes back to the exact Post whose button was
 * pressed.
 */
public class Post extends Browsable implements OperationListener {
    /**
     * Programme codes compared with data.programme to choose the mark dialog text, the tag
     * drawable and the mark drawable. A post with any other programme gets none of these.
     */
    public static final int PROGRAMME_PROMOTION = 14;
    public static final int PROGRAMME_SALE = 26;
    public static final int PROGRAMME_RENT = 27;
    public static final int PROGRAMME_WANTED = 28;

    /**
     * Internal codes passed to doOnAction only after the matching server operation returns
     * RESPONSE_OK; they never leave this class.
     */
    private static final int ACTION_REMOVE = 1;
    private static final int ACTION_ACTIVATE = 2;
    private static final int ACTION_MARK = 3;
    private static final int ACTION_ADD_WATCH_LIST = 4;

    /**
     * Single backing record for every getter and setter, and for every click handler. The handlers
     * read data when they are clicked, not when they are built, so later setter calls are seen.
     */
    private PostData data = null;

    /**
     * Each handler is created by buildOnClickListener and returned by its getter.
     * onMapClickListener stays null unless both coordinates were non-zero at build time, so
     * callers must check it before attaching it.
     */
    private OnClickListener onPrivateItemClickListener = null;
    private OnClickListener onPublicItemClickListener = null;
    private OnClickListener onShareClickListener = null;
    private OnClickListener onMapClickListener = null;
    private OnClickListener onCallClickListener = null;
    private OnClickListener onSMSClickListener = null;
    private OnClickListener onLinkClickListener = null;
    private OnClickListener onMarkClickListener = null;
    private OnClickListener onRemoveClickListener = null;
    private OnClickListener onActivateClickListener = null;
    private OnClickListener onAddWatchListClickListener = null;
    private OnClickListener onBargianClickListener = null;
    private OnClickListener onPmClickListener = null;
    private OnClickListener onReviewClickListener = null;

    /**
     * Hold the most recently started operation of each kind. onExecuteComplete tells which one
     * finished by comparing references with these fields. Pressing a button again replaces the
     * field, so a late reply from the earlier instance no longer matches and is ignored.
     */
    private UpdatePostStatusOperation updatePostStatusOperation = null;
    private ActivatePostOperation activatePostOperation = null;
    private TogglePostAvailabilityOperation togglePostAvailabilityOperation = null;
    private AddWatchListOperation addWatchListOperation = null;

    /**
     * Receives onDeleted, onActivated, onMarked and onAddWatchList after a successful server call.
     * It stays null until setActionListener is called.
     */
    private PostActionListener actionListener = null;
    /**
     * Set to this in both constructors and handed to every operation the handlers start, so
     * results always route back into onExecuteComplete here.
     */
    private OperationListener operationListener = null;

    /**
     * Starts from a fresh PostData. The map handler is then decided from that record's initial
     * coordinates; valueOf fills the fields afterwards and builds the handlers again.
     */
    public Post() {
        super();
        data = new PostData();

        operationListener = this;

        buildOnClickListener();
    }

    /**
     * Keeps the caller's PostData object itself, not a copy, so changes through either reference
     * are shared. data must not be null, because buildOnClickListener reads data.lat straight
     * away.
     */
    public Post(PostData data) {
        super();
        this.data = data;

        operationListener = this;

        buildOnClickListener();
    }

    /**
     * Replaces all fourteen handler fields each time it runs, and it may run more than once.
     * Subclasses can override it, but both constructors call it, so an override runs before the
     * subclass's own fields are set.
     */
    protected void buildOnClickListener() {
        onPublicItemClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the application context so the intent can be built even when no activity is
                // current.
                Intent intent = new Intent(AppController.getInstance().getApplicationContext(), PublicBrowsePostActivity.class);
                intent.putExtra("BROWSE_POST_REFERENCE", data.reference);
                // The neighbouring references are sent as a String[] extra only when the list is
                // non-empty; the receiving screen then gets the current reference alone.
                // referenceList itself must not be null.
                if (data.referenceList.size() != 0) {
                    ArrayList<String> referenceList = data.referenceList;
                    String[] array = new String[data.referenceList.size()];
                    referenceList.toArray(array);
                    intent.putExtra("BROWSE_POST_REFERENCE_LIST", array);
                }

                // Starting an activity from the application context, rather than from an activity,
                // requires FLAG_ACTIVITY_NEW_TASK on Android, so the flag is set only on that
                // fallback path.
                if (AppController.getInstance().getCurrentActivity() != null) {
                    AppController.getInstance().getCurrentActivity().startActivity(intent);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppController.getInstance().startActivity(intent);
                }
            }
        };

        onPrivateItemClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same extras as the public handler, but started for result with request code
                // ACTION_BROWSE, so the current activity is told when the screen closes. There is
                // no fallback here: a current activity must exist.
                Intent intent = new Intent(AppController.getInstance().getApplicationContext(), PrivateBrowsePostActivity.class);
                intent.putExtra("BROWSE_POST_REFERENCE", data.reference);
                if (data.referenceList.size() != 0) {
                    ArrayList<String> referenceList = data.referenceList;
                    String[] array = new String[data.referenceList.size()];
                    referenceList.toArray(array);
                    intent.putExtra("BROWSE_POST_REFERENCE_LIST", array);
                }
                AppController.getInstance().getCurrentActivity().startActivityForResult(intent, Const.ACTION_BROWSE);
            }
        };

        onShareClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share text is filled from a string resource with the title and a share URL
                // built from the reference. The chooser below uses the dialog title as its
                // heading.
                final CharSequence title = AppController.getInstance().getResources().getString(R.string.dialog_sosial_share);
                final CharSequence message = AppController.getInstance().getResources().getString(R.string.content_message_sosial_share,
                        data.title, AppController.getInstance().getResources().getString(R.string.url_share, data.reference));

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                AppController.getInstance().getCurrentActivity().startActivity(Intent.createChooser(sendIntent, title));
            }
        };

        // The map listener is decided from the lat/lng held when this method runs (valueOf runs
        // it again once the coordinates are parsed); a later setLat or setLng does not create it.
        // A coordinate of exactly 0 on either axis counts as "no location".
        if (data.lat != 0 && data.lng != 0) {
            onMapClickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Route request from the device position held by AppController (saddr) to the
                    // post's coordinates (daddr). setClassName names the Maps app component
                    // directly, so Android shows no chooser.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + AppController.getInstance().getLat() + "," + AppController.getInstance().getLng() + "&daddr=" + data.lat + "," + data.lng));
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    AppController.getInstance().getCurrentActivity().startActivity(intent);
                }
            };
        }

        onCallClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // stripSeparators removes characters such as spaces, dashes and brackets, so
                // "012-345 6789" becomes "0123456789". ACTION_VIEW with a tel: URI opens the
                // dialer with the number filled in; it does not place the call.
                intent.setData(Uri.parse("tel:" + PhoneNumberUtils.stripSeparators(data.contact)));
                AppController.getInstance().getCurrentActivity().startActivity(intent);
            }
        };

        onSMSClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Same separator stripping as the call handler; the sms: URI opens a messaging app
                // addressed to the contact number.
                intent.setData(Uri.parse("sms:" + PhoneNumberUtils.stripSeparators(data.contact)));
                AppController.getInstance().getCurrentActivity().startActivity(intent);
            }
        };

        onLinkClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // The link is passed to Uri.parse unchanged apart from the trim done in valueOf,
                // so it needs its own scheme to resolve to a browser.
                intent.setData(Uri.parse(data.link));
                AppController.getInstance().getCurrentActivity().startActivity(intent);
            }
        };

        onMarkClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chooses the confirmation text. An available post gets the text for its
                // programme, so an available post with programme 27 gets
                // dialog_post_mark_rent_done. An unavailable post always gets
                // dialog_post_mark_available_done. An available post with an unknown programme
                // leaves label at 0, and the early return below shows no dialog.
                int label = 0;
                if (data.available) {
                    if (data.programme == PROGRAMME_PROMOTION) {
                        label = R.string.dialog_post_mark_promotion_done;
                    } else if (data.programme == PROGRAMME_RENT) {
                        label = R.string.dialog_post_mark_rent_done;
                    } else if (data.programme == PROGRAMME_SALE) {
                        label = R.string.dialog_post_mark_sale_done;
                    } else if (data.programme == PROGRAMME_WANTED) {
                        label = R.string.dialog_post_mark_wanted_done;
                    }
                } else {
                    label = R.string.dialog_post_mark_available_done;
                }
                if (label == 0) return;
                CommonDialog dailog = new CommonDialog(AppController.getInstance().getCurrentActivity(), "",
                        AppController.getInstance().getResources().getString(label),
                        CommonDialog.Type.DIALOG_COMFIRM, new String[]{
                                AppController.getInstance().getResources().getString(R.string.button_caption_no),
                                AppController.getInstance().getResources().getString(R.string.button_caption_yes)
                        });

                dailog.setOnButtonClickListener(new OnButtonClickListener() {
                    @Override
                    public void onClick(CommonDialog parent, int which) {
                        parent.dismiss();
                        // which is the index into the button array {no, yes}, so 1 means the user
                        // chose yes. Only the server toggle is started here; the local available
                        // flag flips later, in doOnAction, after a RESPONSE_OK reply.
                        if (which == 1) {
                            togglePostAvailabilityOperation = new TogglePostAvailabilityOperation(AppController.getInstance().getCurrentActivity());
                            togglePostAvailabilityOperation.setOperationListener(Post.this.operationListener);
                            togglePostAvailabilityOperation.setReference(data.reference);
                            togglePostAvailabilityOperation.execute();
                        }
                    }
                });
                dailog.show();
            }
        };

        onRemoveClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonDialog dailog = new CommonDialog(AppController.getInstance().getCurrentActivity(), "",
                        AppController.getInstance().getResources().getString(R.string.dialog_post_remove),
                        CommonDialog.Type.DIALOG_COMFIRM, new String[]{
                                AppController.getInstance().getResources().getString(R.string.button_caption_no),
                                AppController.getInstance().getResources().getString(R.string.button_caption_yes)
                        });

                dailog.setOnButtonClickListener(new OnButtonClickListener() {
                    @Override
                    public void onClick(CommonDialog parent, int which) {
                        parent.dismiss();
                        if (which == 1) {
                            // Removal is sent as a status update to Status.DELETED. The local
                            // object is not changed; the action listener alone is told, through
                            // onDeleted.
                            updatePostStatusOperation = new UpdatePostStatusOperation(AppController.getInstance().getCurrentActivity());
                            updatePostStatusOperation.setOperationListener(Post.this.operationListener);
                            updatePostStatusOperation.setReference(data.reference);
                            updatePostStatusOperation.setStatus(Status.DELETED);
                            updatePostStatusOperation.execute();
                        }
                    }
                });
                dailog.show();
            }
        };

        onActivateClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonDialog dailog = new CommonDialog(AppController.getInstance().getCurrentActivity(), "",
                        AppController.getInstance().getResources().getString(R.string.dialog_post_reactivate),
                        CommonDialog.Type.DIALOG_COMFIRM, new String[]{
                                AppController.getInstance().getResources().getString(R.string.button_caption_no),
                                AppController.getInstance().getResources().getString(R.string.button_caption_yes)
                        });

                dailog.setOnButtonClickListener(new OnButtonClickListener() {
                    @Override
                    public void onClick(CommonDialog parent, int which) {
                        parent.dismiss();
                        if (which == 1) {
                            // On a RESPONSE_OK reply, doOnAction clears the local expired flag
                            // before calling onActivated.
                            activatePostOperation = new ActivatePostOperation(AppController.getInstance().getCurrentActivity());
                            activatePostOperation.setOperationListener(Post.this.operationListener);
                            activatePostOperation.setReference(data.reference);
                            activatePostOperation.execute();
                        }
                    }
                });
                dailog.show();
            }
        };

        onAddWatchListClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The watch-list call is made only when this session check returns true; otherwise
                // the click does nothing here. No confirmation dialog is shown for this action.
                if(AppController.getInstance().validateSessionBaforeAction(3)) {
                    addWatchListOperation = new AddWatchListOperation(AppController.getInstance().getCurrentActivity());
                    addWatchListOperation.setOperationListener(Post.this.operationListener);
                    addWatchListOperation.setReference(data.reference);
                    addWatchListOperation.execute();
                }
            }
        };

        onBargianClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the reference alone. The target screen loads whatever else it needs from
                // that reference.
                Intent intent = new Intent(AppController.getInstance().getCurrentActivity(), BargianActivity.class);
                intent.putExtra("BROWSE_POST_REFERENCE", data.reference);
                AppController.getInstance().getCurrentActivity().startActivity(intent);
            }
        };

        onPmClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The owner is sent to the screen that lists private chats about the post; anyone
                // else opens a single chat on it. isOwner is worked out in valueOf from the
                // user-id keys.
                if (!data.isOwner) {
                    Intent intent = new Intent(AppController.getInstance().getCurrentActivity(), PrivateChatActivity.class);
                    intent.putExtra("BROWSE_POST_REFERENCE", data.reference);
                    AppController.getInstance().getCurrentActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(AppController.getInstance().getCurrentActivity(), BrowsePrivateChatActivity.class);
                    intent.putExtra("BROWSE_POST_REFERENCE", data.reference);
                    AppController.getInstance().getCurrentActivity().startActivity(intent);
                }
            }
        };

        onReviewClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppController.getInstance().getCurrentActivity(), ReviewActivity.class);
                intent.putExtra("BROWSE_POST_REFERENCE", data.reference);
                // This is started for result with request code ACTION_POST_REVIEW, so the current activity
                // receives the outcome.
                AppController.getInstance().getCurrentActivity().startActivityForResult(intent, Const.ACTION_POST_REVIEW);
            }
        };
    }

    /**
     * Holds one listener; a later call replaces the earlier one, and passing null stops local
     * updates on success.
     */
    public void setActionListener(PostActionListener listener) {
        actionListener = listener;
    }

    public PostActionListener getActionListener() {
        return this.actionListener;
    }

    /**
     * Listener callbacks run only when an action listener is set. The availability toggle and the
     * re-activation are applied locally only in that case, so without a listener the local state
     * does not follow the server.
     */
    private void doOnAction(int action) {
        if (actionListener != null) {
            if (action == ACTION_REMOVE) {
                actionListener.onDeleted(this);
            } else if (action == ACTION_ACTIVATE) {
                // Cleared locally so the row can show the post as active without reloading it from
                // the server.
                this.setExpired(false);
                actionListener.onActivated(this);
            } else if (action == ACTION_MARK) {
                // Goes through setAvailable rather than writing the field, so markLable is
                // recalculated for the new state.
                this.setAvailable(data.available ? false : true);
                actionListener.onMarked(this);
            } else if (action == ACTION_ADD_WATCH_LIST) {
                // Only notifies the listener; the post itself keeps no watch-list flag.
                actionListener.onAddWatchList(this);
            }
        }
    }

    /**
     * Shows the same generic error for every failed operation, with a single OK button that only
     * closes the dialog. The action listener is not notified on failure.
     */
    private void doOnActionFail() {
        CommonDialog dailog = new CommonDialog(AppController.getInstance().getCurrentActivity(), "",
                AppController.getInstance().getResources().getString(R.string.dialog_post_error_action),
                CommonDialog.Type.DIALOG_ERROR, new String[]{
                        AppController.getInstance().getResources().getString(R.string.button_caption_ok)
                });

        dailog.setOnButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onClick(CommonDialog parent, int which) {
                parent.dismiss();
            }
        });
        dailog.show();
    }

    public PostData getData() {
        return data;
    }

    /**
     * Stores the list by reference. The browse handlers read it on each click to pass the
     * neighbouring posts along.
     */
    public void setReferenceList(ArrayList<String> referenceList) {
        data.referenceList = referenceList;
    }

    public int getCategory() {
        return data.category;
    }

    public void setCategory(int category) {
        data.category = category;
    }

    /**
     * Text stored here is not changed. valueOf, by contrast, stores Description with each newline
     * replaced by a br tag.
     */
    public void setDescription(String value) {
        data.description = value;
    }

    @Override
    public String getDescription() {
        return data.description;
    }

    public int getLifetime() {
        return data.lifetime;
    }

    /**
     * Raw PostExpDt string from the server, not parsed into a date.
     */
    public String getExpriedDate() {
        return data.expriedDate;
    }

    public String getAvatarURL() {
        return data.avatarURL;
    }

    public double getDistance() {
        return data.distance;
    }

    public boolean isUrgent() {
        return data.urgent;
    }

    public String getPostDate() {
        return data.postDate;
    }

    public double getRadius() {
        return data.radius;
    }

    public String getEmail() {
        return data.email;
    }

    public String getAge() {
        return data.age;
    }

    public void setProgramme(int programme) {
        data.programme = programme;
    }

    public int getProgramme() {
        return data.programme;
    }

    /**
     * Formatted as currency, a space, then two decimals. When the server gives only a usual price,
     * valueOf moves it to offer and actual price and leaves this empty.
     */
    public String getUsualPrice() {
        return data.usualPrice;
    }

    public void setUsualPrice(String value) {
        data.usualPrice = value;
    }

    public String getOfferPrice() {
        return data.offerPrice;
    }

    public void setOfferPrice(String value) {
        data.offerPrice = value;
    }

    public String getSavePrice() {
        return data.savePrice;
    }

    /**
     * Set only by valueOf: it equals the offer price whenever one exists after tidying, otherwise
     * it keeps PostData's default.
     */
    public String getActualPrice() {
        return data.actualPrice;
    }

    public String getReference() {
        return data.reference;
    }

    public String getCompany() {
        return data.company;
    }

    /**
     * Drawable resource id chosen in valueOf from programme and urgent. It is not recalculated if
     * setProgramme is called later.
     */
    public int getLable() {
        return data.lable;
    }

    /**
     * Drawable resource id kept in step with the available flag by setAvailable.
     */
    public int getMarkLable() { return data.markLable; }

    public double getLng() {
        return data.lng;
    }

    public void setLng(double lng) {
        data.lng = lng;
    }

    public double getLat() {
        return data.lat;
    }

    public void setLat(double lat) {
        data.lat = lat;
    }

    public String getOwnerNick() {
        return data.ownerNick;
    }

    /**
     * Returns the live list, so changes made by the caller change the post.
     */
    public ArrayList<String> getImageURL() {
        return data.imageURL;
    }

    public void setImageURL(ArrayList<String> value) {
        data.imageURL = value;
    }

    /**
     * Appends to the current list; it must already exist, which PostData provides for a new Post.
     */
    public void addImageUrl(String value) {
        data.imageURL.add(value);
    }

    public String getSearchId() {
        return data.searchId;
    }

    public String getAddress() {
        return data.address;
    }

    public void setAddress(String value) {
        data.address = value;
    }

    /**
     * valueOf trims the value and strips carriage returns and line feeds, so the dial and SMS
     * handlers get one line.
     */
    public String getContact() {
        return data.contact;
    }

    public int getTotalView() {
        return data.totalView;
    }

    public int getUnreadMsgCount() {
        return data.unreadMsgCount;
    }

    public String getCurrency() {
        return data.currency;
    }

    public String getUserId() {
        return data.userId;
    }

    public void setUserId(String userId) {
        data.userId = userId;
    }

    /**
     * Worked out once in valueOf; it does not change if the signed-in user changes afterwards.
     */
    public boolean isOwner() {
        return data.isOwner;
    }

    public String getLink() {
        return data.link;
    }

    public String getInfo() {
        return data.info;
    }

    public double getRating() {
        return data.rating;
    }

    /**
     * True whenever DetReq is present and is not 1.
     */
    public boolean isOnlineAd() {
        return data.isOnlineAd;
    }

    public boolean isExpired() {
        return data.isExpired;
    }

    public void setExpired(boolean isExpired) {
        data.isExpired = isExpired;
    }

    public boolean isUrgentBoosterValid() {
        return data.isUrgentBoosterValid;
    }

    public void setUrgentBoosterValid(boolean value) {
        data.isUrgentBoosterValid = value;
    }

    public boolean isTopBoosterValid() {
        return data.isTopBoosterValid;
    }

    public void setTopBoosterValid(boolean value) {
        data.isTopBoosterValid = value;
    }

    public boolean isRelatedBoosterValid() {
        return data.isRelatedBoosterValid;
    }

    public void setRelatedBoosterValid(boolean value) {
        data.isRelatedBoosterValid = value;
    }

    public boolean isHomeBoosterValid() {
        return data.isHomeBoosterValid;
    }

    public void setHomeBoosterValid(boolean value) {
        data.isHomeBoosterValid = value;
    }

    public boolean isAvailable() {
        return data.available;
    }

    public String getTitle() {
        return data.title;
    }

    public void setTitle(String value) {
        data.title = value;
    }

    public String getTag1() {
        return data.tag1;
    }

    public String getTag2() {
        return data.tag2;
    }

    public Condition getCondition() {
        return data.condition;
    }

    public String getConditionDesc() {
        // Looks up a string resource by name: "item_condition_" followed by the value that
        // data.condition.valueOf() returns. getIdentifier returns 0 when no such resource exists,
        // so the NA condition's text is used instead. data.condition must not be null.
        int stringId = AppController.getInstance().getResources().getIdentifier("item_condition_" + data.condition.valueOf(),
                "string", AppController.getInstance().getPackageName());
        if (stringId == 0)
            stringId = AppController.getInstance().getResources().getIdentifier("item_condition_" + Condition.NA.valueOf(),
                    "string", AppController.getInstance().getPackageName());

        return AppController.getInstance().getString(stringId);
    }

    public void setCondition(Condition value) {
        data.condition = value;
    }

    public int getFestival() {
        return data.festival;
    }

    public void setFestival(int value) {
        data.festival = value;
    }

    public String getFestivalDesc() {
        return data.festivalDesc;
    }

    public PromotionType getPromotionType() {
        return data.promotionType;
    }

    public void setPromotionType(PromotionType type) {
        data.promotionType = type;
    }

    public boolean isBoosted() {
        return data.isBoosted;
    }

    public boolean isOwnerVerified() {
        return data.isOwnerVerified;
    }

    public UserType getOwnerType() {
        return data.ownerType;
    }

    /**
     * Also refreshes markLable. For a sale post, true gives tag_none and false gives
     * tag_mark_sale. Programmes other than the four known ones leave markLable unchanged.
     */
    public void setAvailable(boolean value) {
        data.available = value;
        if (data.programme == PROGRAMME_SALE) {
            data.markLable = data.available ? R.drawable.tag_none : R.drawable.tag_mark_sale;
        } else if (data.programme == PROGRAMME_RENT) {
            data.markLable = data.available ? R.drawable.tag_none : R.drawable.tag_mark_rent;
        } else if (data.programme == PROGRAMME_WANTED) {
            data.markLable = data.available ? R.drawable.tag_none : R.drawable.tag_mark_wanted;
        } else if (data.programme == PROGRAMME_PROMOTION) {
            data.markLable = data.available ? R.drawable.tag_none : R.drawable.tag_mark_promotion;
        }
    }

    /**
     * Counts the four booster flags, so the result is 0 to 4. With only the home and urgent
     * boosters valid it returns 2. isBoosted is a separate server flag and is not counted.
     */
    public int getBoosterCount() {
        int count = 0;

        if (data.isHomeBoosterValid)
            count++;

        if (data.isTopBoosterValid)
            count++;

        if (data.isUrgentBoosterValid)
            count++;

        if (data.isRelatedBoosterValid)
            count++;

        return count;
    }

    public int getTotalCount() {
        return data.totalCount;
    }

    public String getThumbnailURL() {
        return data.thumbnailURL;
    }

    public OnClickListener getOnPrivateItemClickListener() {
        return onPrivateItemClickListener;
    }

    public OnClickListener getOnPublicItemClickListener() {
        return onPublicItemClickListener;
    }

    public OnClickListener getOnShareClickListener() {
        return onShareClickListener;
    }

    /**
     * May return null; see the map condition in buildOnClickListener.
     */
    public OnClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    public OnClickListener getOnCallClickListener() {
        return onCallClickListener;
    }

    public OnClickListener getOnSMSClickListener() {
        return onSMSClickListener;
    }

    public OnClickListener getOnLinkClickListener() {
        return onLinkClickListener;
    }

    public OnClickListener getOnMarkClickListener() {
        return onMarkClickListener;
    }

    public OnClickListener getOnRemoveClickListener() {
        return onRemoveClickListener;
    }

    public OnClickListener getOnActivateClickListener() {
        return onActivateClickListener;
    }

    public OnClickListener getOnAddWatchListClickListener() {
        return onAddWatchListClickListener;
    }

    public OnClickListener getOnBargianClickListener() {
        return onBargianClickListener;
    }

    public OnClickListener getOnPmClickListener() {
        return onPmClickListener;
    }

    public OnClickListener getOnReviewClickListener() {
        return onReviewClickListener;
    }

    @SuppressLint("DefaultLocale")
    public static Post valueOf(JSONObject jso) {
        Post item = null;
        try {
            if (jso.has("Reference") == true) {
                item = new Post();
                if (jso.isNull("Reference") == false) item.data.reference = jso.getString("Reference").trim();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return item;
        }

        try {
            if (item != null) {
                // Reset first so the price lines below always have a prefix. Currency is parsed
                // before them because they build on it.
                item.data.currency = "";
                // Html.fromHtml decodes entities, so a currency sent as "&#36;" is stored as "$".
                if (jso.has("Currency") == true && jso.isNull("Currency") == false) item.data.currency = Html.fromHtml(jso.getString("Currency").trim()).toString();
                // Newlines become br tags and are left undecoded, so the description stays HTML
                // for whatever renders it.
                if (jso.has("Description") == true && jso.isNull("Description") == false) item.data.description = jso.getString("Description").trim().replace("\n", "<br>").toString();
                if (jso.has("Distance") == true && jso.isNull("Distance") == false) item.data.distance = jso.getDouble("Distance");
                // Any value other than "N" or "n" counts as urgent, including "Y" and an empty
                // string.
                if (jso.has("Urgent") == true && jso.isNull("Urgent") == false) item.data.urgent = jso.getString("Urgent").equalsIgnoreCase("N") == false;
                if (jso.has("PostDt") == true && jso.isNull("PostDt") == false) item.data.postDate = jso.getString("PostDt").trim();
                if (jso.has("Radius") == true && jso.isNull("Radius") == false) item.data.radius = jso.getDouble("Radius");
                if (jso.has("Email") == true && jso.isNull("Email") == false) item.data.email = jso.getString("Email").trim();
                if (jso.has("Ago") == true && jso.isNull("Ago") == false) item.data.age = jso.getString("Ago").trim();

                // Reads the keys Image, Image2 … Image6 in that order. Null or empty values are
                // skipped, so the list keeps the images in key order with no gaps. They are
                // appended to the list the new Post already has.
                for (int i = 1; i <= 6; i++) {
                    String key = i == 1 ? "Image" : "Image" + i;
                    if (jso.has(key) == true && jso.isNull(key) == false) {
                        String url = jso.getString(key);
                        if (url.isEmpty() == false) item.data.imageURL.add(Net.normalizaURL(url));
                    }
                }

                // The three avatar keys are read in turn, and each non-empty one overwrites the
                // last. Precedence is therefore Avatar over AvatarUrl over AvatarUrlT.
                if (jso.has("AvatarUrlT") == true && jso.isNull("AvatarUrlT") == false) {
                    String url = jso.getString("AvatarUrlT");
                    if (url.isEmpty() == false) item.data.avatarURL = Net.normalizaURL(url);
                }

                if (jso.has("AvatarUrl") == true && jso.isNull("AvatarUrl") == false) {
                    String url = jso.getString("AvatarUrl");
                    if (url.isEmpty() == false) item.data.avatarURL = Net.normalizaURL(url);
                }

                if (jso.has("Avatar") == true && jso.isNull("Avatar") == false) {
                    String url = jso.getString("Avatar");
                    if (url.isEmpty() == false) item.data.avatarURL = Net.normalizaURL(url);
                }

                if (jso.has("ImgUrl1T") == true && jso.isNull("ImgUrl1T") == false) {
                    String url = jso.getString("ImgUrl1T");
                    if (url.isEmpty() == false) item.data.thumbnailURL = Net.normalizaURL(url);
                }

                if (jso.has("Programme") == true && jso.isNull("Programme") == false) item.data.programme = jso.getInt("Programme");
                if (jso.has("Company") == true && jso.isNull("Company") == false) item.data.company = Html.fromHtml(jso.getString("Company").trim()).toString();
                // Example: currency "USD" with UPrice 12.5 gives "USD 12.50". String.format uses
                // the default locale, which the SuppressLint above allows, so some locales print a
                // comma as the decimal mark. Without Currency the value starts with a space.
                if (jso.has("UPrice") == true && jso.isNull("UPrice") == false) item.data.usualPrice = item.data.currency + " " + String.format("%.2f", jso.getDouble("UPrice"));
                if (jso.has("OPrice") == true && jso.isNull("OPrice") == false) item.data.offerPrice = item.data.currency + " " + String.format("%.2f", jso.getDouble("OPrice"));
                if (jso.has("SavePrice") == true && jso.isNull("SavePrice") == false) item.data.savePrice = item.data.currency + " " + String.format("%.2f", jso.getDouble("SavePrice"));
                // The longitude key is spelt Longtitude. If both latitude keys are present,
                // "Latitude" is read second and wins.
                if (jso.has("Longtitude") == true && jso.isNull("Longtitude") == false) item.data.lng = jso.getDouble("Longtitude");
                if (jso.has("latitude") == true && jso.isNull("latitude") == false) item.data.lat = jso.getDouble("latitude");
                if (jso.has("Latitude") == true && jso.isNull("Latitude") == false) item.data.lat = jso.getDouble("Latitude");
                // Must come after both coordinates are parsed so the map handler can be created.
                // Fields parsed after this point need no rebuild, because the handlers read data
                // when clicked.
                item.buildOnClickListener();
                if (jso.has("Name") == true && jso.isNull("Name") == false) item.data.ownerNick = jso.getString("Name").trim();
                if (jso.has("Contact") == true && jso.isNull("Contact") == false) {
                    item.data.contact = jso.getString("Contact").trim();
                    try {
                        // Runs after trim, so a line break inside the number is removed too:
                        // "0123\n456" becomes "0123456".
                        item.data.contact = item.data.contact.replaceAll("[\\n\\r]", "");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (jso.has("Address") == true && jso.isNull("Address") == false) item.data.address = jso.getString("Address").trim();
                if (jso.has("TotalView") == true && jso.isNull("TotalView") == false) item.data.totalView = jso.getInt("TotalView");
                if (jso.has("UnReadMsgCount") == true && jso.isNull("UnReadMsgCount") == false) item.data.unreadMsgCount = jso.getInt("UnReadMsgCount");
                // Three keys can set the owner id; each later one overwrites both userId and
                // isOwner, so the order of precedence is PostUserId, then FollowId, then UserId.
                // isOwner is true only with a valid session whose user id matches.
                if (jso.has("UserId") == true && jso.isNull("UserId") == false) {
                    item.data.userId = jso.getString("UserId");
                    if(AppController.getInstance().getAccess().isValid()) {
                        item.data.isOwner = item.data.userId.equals(AppController.getInstance().getAccess().getUserId());
                    } else {
                        item.data.isOwner = false;
                    }
                }
                if (jso.has("FollowId") == true && jso.isNull("FollowId") == false) {
                    item.data.userId = jso.getString("FollowId");
                    if(AppController.getInstance().getAccess().isValid()) {
                        item.data.isOwner = item.data.userId.equals(AppController.getInstance().getAccess().getUserId());
                    } else {
                        item.data.isOwner = false;
                    }
                }
                if (jso.has("PostUserId") == true && jso.isNull("PostUserId") == false) {
                    item.data.userId = jso.getString("PostUserId");
                    if(AppController.getInstance().getAccess().isValid()) {
                        item.data.isOwner = item.data.userId.compareTo(AppController.getInstance().getAccess().getUserId()) == 0;
                    } else {
                        item.data.isOwner = false;
                    }
                }
                if (jso.has("SearchId") == true && jso.isNull("SearchId") == false) item.data.searchId = jso.getString("SearchId");
                if (jso.has("Link") == true && jso.isNull("Link") == false) item.data.link = jso.getString("Link").trim();
                if (jso.has("Info") == true && jso.isNull("Info") == false) {
                    // Newlines become br tags before fromHtml, which turns them back into line
                    // breaks while decoding entities. Without this step the HTML parse would merge
                    // the lines. Title, Tag1 and Tag2 use the same steps.
                    String info = jso.getString("Info").trim().replace("\n", "<br>");
                    item.data.info = Html.fromHtml(info).toString();
                }
                if (jso.has("DetReq") == true && jso.isNull("DetReq") == false) item.data.isOnlineAd = jso.getInt("DetReq") != 1;
                if (jso.has("Expired") == true && jso.isNull("Expired") == false) item.data.isExpired = jso.getInt("Expired") != 1;
                if (jso.has("PostToGo") == true && jso.isNull("PostToGo") == false) item.data.lifetime = jso.getInt("PostToGo");
                if (jso.has("PostExpDt") == true && jso.isNull("PostExpDt") == false) item.data.expriedDate = jso.getString("PostExpDt");
                // Only the value 1 makes a booster valid; 0, 2 and any other number give false.
                if (jso.has("UrgentRankValid") == true && jso.isNull("UrgentRankValid") == false) item.data.isUrgentBoosterValid = jso.getInt("UrgentRankValid") == 1;
                if (jso.has("HomeRankValid") == true && jso.isNull("HomeRankValid") == false) item.data.isHomeBoosterValid = jso.getInt("HomeRankValid") == 1;
                if (jso.has("TopRankValid") == true && jso.isNull("TopRankValid") == false) item.data.isTopBoosterValid = jso.getInt("TopRankValid") == 1;
                // Uses setAvailable so markLable follows. It runs after Programme is parsed above,
                // which setAvailable needs to pick the right drawable.
                if (jso.has("IsAvail") == true && jso.isNull("IsAvail") == false) item.setAvailable(jso.getInt("IsAvail") == 1);
                if (jso.has("Rating") == true && jso.isNull("Rating") == false) item.data.rating = jso.getDouble("Rating");
                if (jso.has("Title") == true && jso.isNull("Title") == false) item.data.title = Html.fromHtml(jso.getString("Title").trim().replace("\n", "<br>")).toString();
                if (jso.has("Tag1") == true && jso.isNull("Tag1") == false) item.data.tag1 = Html.fromHtml(jso.getString("Tag1").trim().replace("\n", "<br>")).toString();
                if (jso.has("Tag2") == true && jso.isNull("Tag2") == false) item.data.tag2 = Html.fromHtml(jso.getString("Tag2").trim().replace("\n", "<br>")).toString();
                if (jso.has("FestivalDesc") == true && jso.isNull("FestivalDesc") == false) item.data.festivalDesc = jso.getString("FestivalDesc").trim();
                if (jso.has("Cond") == true && jso.isNull("Cond") == false) item.data.condition = Condition.fromInt(jso.getInt("Cond"));
                if (jso.has("TotalPost") == true && jso.isNull("TotalPost") == false) item.data.totalCount = jso.getInt("TotalPost");
                // Unlike the booster flags, any non-zero value counts here.
                if (jso.has("IsBoosted") == true && jso.isNull("IsBoosted") == false) item.data.isBoosted = jso.getInt("IsBoosted") != 0;
                if (jso.has("IsVerified") == true && jso.isNull("IsVerified") == false) item.data.isOwnerVerified = jso.getInt("IsVerified") == 1;

                // Tidies the prices. Usual only, e.g. "USD 10.00": offer and actual both become
                // "USD 10.00" and usual becomes empty. Offer only: actual takes the offer. Both:
                // actual takes the offer and usual is kept. Neither: nothing changes. PostData's
                // defaults must not be null for isEmpty to work.
                if (item.data.usualPrice.isEmpty() == false && item.data.offerPrice.isEmpty() == true) {
                    item.data.offerPrice = item.data.usualPrice;
                    item.data.actualPrice = item.data.usualPrice;
                    item.data.usualPrice = "";
                } else {
                    if (item.data.usualPrice.isEmpty() == true && item.data.offerPrice.isEmpty() == false) {
                        item.data.actualPrice = item.data.offerPrice;
                    } else {
                        if (item.data.usualPrice.isEmpty() == false && item.data.offerPrice.isEmpty() == false) {
                            item.data.actualPrice = item.data.offerPrice;
                        }
                    }
                }

                // UserType.valueOf throws for an unknown Purpose. Such a value is skipped, so
                // ownerType keeps its default and lable below is still set.
                if (jso.has("Purpose") == true && jso.isNull("Purpose") == false) {
                    try {
                        // Locale.ROOT keeps the upper-casing the same on every device; in a
                        // Turkish locale, for example, "i" would otherwise become a dotted capital
                        // and fail to match the enum name.
                        item.data.ownerType = UserType.valueOf(jso.getString("Purpose").trim().toUpperCase(java.util.Locale.ROOT));
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }
                }

                // Example: programme 26 with urgent true gives tag_urgent_sale, and with urgent
                // false gives tag_sale. Other programmes keep PostData's default lable.
                if (item.data.programme == PROGRAMME_SALE) {
                    item.data.lable = (item.data.urgent == true) ? R.drawable.tag_urgent_sale : R.drawable.tag_sale;
                } else if (item.data.programme == PROGRAMME_RENT) {
                    item.data.lable = (item.data.urgent == true) ? R.drawable.tag_urgent_rent : R.drawable.tag_rent;
                } else if (item.data.programme == PROGRAMME_WANTED) {
                    item.data.lable = (item.data.urgent == true) ? R.drawable.tag_urgent_wanted : R.drawable.tag_wanted;
                } else if (item.data.programme == PROGRAMME_PROMOTION) {
                    item.data.lable = (item.data.urgent == true) ? R.drawable.tag_urgent_promotion : R.drawable.tag_promotion;
                }
            }
        } catch (Exception ex) {
            // An exception in any earlier step stops parsing there, but the partly filled item is
            // still returned. Later fields, the price tidying and lable keep their defaults.
            ex.printStackTrace();
        }
        return item;
    }

    /**
     * Keeps the array order and skips entries that are not objects or that produce null, so the
     * result can be shorter than the array but is never null. jsa itself must not be null, since
     * length() is called outside the try.
     */
    public static ArrayList<Post> valueOf(JSONArray jsa) {
        Post item;
        ArrayList<Post> items = new ArrayList<Post>();
        for (int i = 0; i < jsa.length(); i++) {
            try {
                JSONObject jso = jsa.getJSONObject(i);
                item = Post.valueOf(jso);
                if (item != null) items.add(item);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return items;
    }

    @Override
    public boolean onBeforeExecute(Operation operation) {
        return true;
    }

    @Override
    public void onExecuteComplete(Operation operation, OperationResponse response) {
        if (operation == updatePostStatusOperation) {
            if (response.getCode() == OperationResponse.RESPONSE_OK) {
                doOnAction(ACTION_REMOVE);
            } else {
                doOnActionFail();
            }
        } else if (operation == activatePostOperation) {
            if (response.getCode() == OperationResponse.RESPONSE_OK) {
                doOnAction(ACTION_ACTIVATE);
            } else {
                doOnActionFail();
            }
        } else if (operation == togglePostAvailabilityOperation) {
            if (response.getCode() == OperationResponse.RESPONSE_OK) {
                doOnAction(ACTION_MARK);
            } else {
                doOnActionFail();
            }
        } else if (operation == addWatchListOperation) {
            if (response.getCode() == OperationResponse.RESPONSE_OK) {
                doOnAction(ACTION_ADD_WATCH_LIST);
            } else {
                doOnActionFail();
            }
        }
    }

    @Override
    public void onExecuteComplete(Operation operation, Object result) {
    }

    @Override
    public void onError(Operation operation, String error) {
    }

    @Override
    public void onExecuteComplete(Operation operation, ArrayList<? extends Object> result) {
    }
}

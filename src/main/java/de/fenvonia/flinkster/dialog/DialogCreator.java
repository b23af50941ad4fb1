/*
 * Builds ready-made AlertDialogs through static factory methods. Each factory returns a dialog
 * that has been created but not shown, so the caller decides when to call show(). Almost all of
 * them start from getDialogBuilder and so share one style. Their buttons do one of three things:
 * dismiss the dialog, hand control back through a Kotlin function or DialogInterface listener
 * passed in, or start something else (the external browser, login, system settings, PIN unlock or
 * an action fragment). The class keeps no state, so the methods can be called in any order.
 */
package de.fenvonia.flinkster.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import de.fenvonia.flinkster.IntentStarter;
import de.fenvonia.flinkster.bookingModel.IBooking;
import de.fenvonia.flinkster.car.ActionType;
import de.fenvonia.flinkster.car.PinUnlockActivity;
import de.fenvonia.flinkster.car.PinUnlockData;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.utils.ExtensionUtilsKt;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;
import de.melbevan.carsharing.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import permissions.dispatcher.PermissionRequest;

public final class DialogCreator {

	/**
	 * returns default dialog builder with alert style
	 *
	 * @return builder
	 */
	public static AlertDialog.Builder getDialogBuilder(final Context context) {
		// Every factory here except createWebviewDialog goes through this builder, which applies
		// R.style.AlertDialogStyle; createWebviewDialog builds its own builder with
		// R.style.FullScreen.
		return new AlertDialog.Builder(context, R.style.AlertDialogStyle);
	}

	/**
	 * Both buttons end by running onClick when it is non-null, so the caller gets one callback
	 * whether the user opens the site or closes the dialog. The open button launches the browser
	 * first and then runs onClick.
	 */
	public static AlertDialog createOpenWebsiteDialog(final Context context, String mainText, final String websiteURL,
                                                      final Function0<Unit> onClick) {
		final AlertDialog.Builder builder = getDialogBuilder(context);
		builder.setMessage(mainText).setPositiveButton(R.string.website_dialog_button_open, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// builder.getContext() returns the builder's themed context, not the raw context
				// argument.
				IntentStarter.startExternalBrowser(builder.getContext(), websiteURL);
				if (onClick != null) onClick.invoke();
			}
		}).setNegativeButton(R.string.website_dialog_button_close, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onClick != null)
					onClick.invoke();
			}
		});

		AlertDialog dialog = builder.create();

		// Only taps outside the dialog are blocked. Cancelling with back is still possible, and in
		// that case neither button listener runs, so onClick is not called.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	/**
	 * Overload without a callback, so both buttons only launch the browser or close the dialog.
	 */
	public static AlertDialog createOpenWebsiteDialog(final Context context, String mainText, final String websiteURL) {
		return createOpenWebsiteDialog(context, mainText, websiteURL, null);
	}

	/**
	 * The title is optional: with a null title, setTitle is skipped. onOkClick runs after the
	 * dismiss, and only for the OK button, not when the dialog is cancelled another way.
	 */
	public static AlertDialog createSimpleMessageDialog(final Context context, CharSequence mainText, String title, final Function0<?> onOkClick) {

		AlertDialog.Builder builder = getDialogBuilder(context);

		builder.setMessage(mainText).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (onOkClick != null)
					onOkClick.invoke();
			}
		});

		if (title != null)
			builder.setTitle(title);

		return builder.create();
	}

	public static AlertDialog createSimpleMessageDialog(final Context context, CharSequence mainText, String title) {
		return createSimpleMessageDialog(context, mainText, title, null);
	}

	public static AlertDialog createSimpleMessageDialog(final Context context, CharSequence mainText) {
		return createSimpleMessageDialog(context, mainText, null, null);
	}

	/**
	 * The body is R.layout.dialog_loading and there are no buttons. With cancelable false, the
	 * dialog stays up until code dismisses it.
	 */
	public static AlertDialog createLoadingDialog(final Context context, @StringRes int titleRes, boolean cancelable) {
		return getDialogBuilder(context).setTitle(titleRes).setCancelable(cancelable)
				.setView(R.layout.dialog_loading).create();
	}

	public static AlertDialog createLoginFailDialog(final Context context, final Function0<Unit> onClick) {

		String appName = context.getString(R.string.app_display_name);
		// The same app display name fills two placeholders, so login_fail_message is formatted
		// with two arguments.
		String mainText = context.getString(R.string.login_fail_message, appName, appName);

		return getDialogBuilder(context).setTitle(R.string.login_fail_title).setMessage(mainText).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.forgot_password_button, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The forgot-password callback runs before the dialog is dismissed.
				onClick.invoke();
				dialog.dismiss();
			}
		}).create();
	}

    /**
     * Turns a yes/no question into a Boolean for the caller: confirm passes true and decline
     * passes false. Cancelling by back or an outside tap calls neither.
     */
    public static AlertDialog createUnsafeCheckDialog(final Context context, final Function1<Boolean, ?> onClick) {
        return getDialogBuilder(context)
                .setMessage(R.string.damage_unsafe_check)
                .setPositiveButton(R.string.damage_unsafe_check_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClick.invoke(true);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.damage_unsafe_check_decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClick.invoke(false);
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Same pattern as createUnsafeCheckDialog: the good button passes true and the issue button
     * passes false.
     */
    public static AlertDialog createPreOpenHealthCheckDialog(final Context context, final Function1<Boolean, ?> onClick) {
        return getDialogBuilder(context)
                .setMessage(R.string.damage_pre_open_health_check)
                .setPositiveButton(R.string.damage_pre_open_health_check_good, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClick.invoke(true);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.damage_pre_open_health_check_issue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClick.invoke(false);
                        dialog.dismiss();
                    }
                })
                .create();
    }

	public static AlertDialog createPictureRequiredCameraDialog(final Context context) {
		return getDialogBuilder(context)
				.setTitle(R.string.damage_picture_required_camera_title)
				.setMessage(R.string.damage_picture_required_camera_message)
				.setPositiveButton(R.string.damage_picture_required_camera_action, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				})
				.create();

	}

	/**
	 * Needs an Activity because login is started for a result from it. The request code is the
	 * ordinal of LOGIN_REQUEST_DAMAGE_REPORT, so the activity's result handling must compare
	 * against that same ordinal.
	 */
	public static AlertDialog createLoginRequiredForDamageReport(final Activity activity) {
		return getDialogBuilder(activity).setTitle(R.string.damage_login_required_title)
				.setMessage(R.string.damage_login_required_message)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						IntentStarter.startLoginActivityForResult(activity, RequestCode.LOGIN_REQUEST_DAMAGE_REPORT.ordinal());
						dialog.dismiss();
					}
				}).create();
	}

	/**
	 * The caller's listener decides what the logout button does; the negative button only
	 * dismisses.
	 */
	public static AlertDialog createLogoutDialog(final Context context, final OnClickListener listener) {
		return getDialogBuilder(context).setTitle(R.string.logout_dialog_title).setMessage(R.string.logout_dialog_message).setPositiveButton(R.string.logout_dialog_positive, listener).setNegativeButton(R.string.logout_dialog_negative, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
	}

	/**
	 * As with createLogoutDialog, the confirming button runs the caller's listener and the other
	 * one only dismisses.
	 */
	public static AlertDialog createRemovePictureDialog(Context context, final OnClickListener listener) {
		return getDialogBuilder(context).setTitle(R.string.dialog_remove_picture_title).setMessage(R.string.dialog_remove_picture_message).setPositiveButton(R.string.dialog_remove_picture_positive, listener).setNegativeButton(R.string.dialog_remove_picture_negative, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
	}

	public static AlertDialog createPermissionsSettingsDialog(final Activity activity) {

		return getDialogBuilder(activity).setTitle(R.string.location_permission_denied_title)
				.setMessage(R.string.location_permission_denied_message)
				.setPositiveButton(R.string.settings, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						// A "package:" URI for this app's own package name makes the intent open
						// this app's details page in system settings, where location permission
						// can be granted.
						Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
						intent.setData(uri);
						activity.startActivity(intent);
					}
				}).setNegativeButton(R.string.logout_dialog_negative, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}

	public static AlertDialog createLocationDialog(final Activity activity) {

		return getDialogBuilder(activity).setTitle(R.string.location_service_title)
				.setMessage(String.format(activity.getString(R.string.location_service_msg), activity.getString(R.string.app_name)))

				.setPositiveButton(R.string.settings, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton(R.string.logout_dialog_negative, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}

	/**
	 * Opens the same system location settings as createLocationDialog, but with the accuracy title
	 * and message.
	 */
	public static AlertDialog createGPSLocationDialog(final Activity activity) {

		return getDialogBuilder(activity)
			.setTitle(R.string.location_accuracy_title)
			.setMessage(R.string.location_accuracy_msg)
			.setPositiveButton(R.string.settings, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.startActivity(new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			})
			.setNegativeButton(R.string.logout_dialog_negative, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
	}

    /**
     * Only OK calls request.proceed(). The dialog is cancelable and has no negative button, so
     * closing it any other way neither proceeds with the request nor cancels it.
     */
    public static AlertDialog createPermissionRationalDialog(Context context, final PermissionRequest request) {

        return getDialogBuilder(context)
                .setCancelable(true)
                .setMessage(R.string.permission_rational)
                .setPositiveButton(R.string.button_ok, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                }).create();
    }

	public static AlertDialog createWebviewDialog(final Context context, String url) {
		// Uses the FullScreen style instead of getDialogBuilder so the web content gets the whole
		// screen.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.FullScreen);
        WebView webView = new WebView(context);
        webView.loadUrl(url);
		dialogBuilder
			.setPositiveButton(
				R.string.button_close, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		final AlertDialog dialog = dialogBuilder.create();
		// The WebView is attached to the created dialog before it is returned, which is before
		// show().
		dialog.setView(webView);
		// getButton has no button to return until the dialog is shown, so the close button is
		// styled in the show listener: 20 size units, bold and underlined.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(20);
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			}
		});
		return dialog;
	}

    /**
     * Offers the booking's car actions (open, pause, end booking) as views inside one dialog. Any
     * action the booking cannot do by smartphone is hidden. Tapping an action closes this dialog
     * and then starts that action's follow-up.
     */
    public static AlertDialog createOpenOptionsDialog(final Context context, final IBooking booking, final FragmentManager fragmentManager) {
        final AlertDialog.Builder builder = getDialogBuilder(context);

        View view = LayoutInflater.from(context).inflate(R.layout.lock_unlock_dialog, null, false);
        builder.setView(view)
                .setTitle(R.string.openclosecar_dialog_title)
                .setNegativeButton(R.string.openclosecar_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final View openCarView = view.findViewById(R.id.openclosecar_dialog_opencar);
        final View pauseCarView = view.findViewById(R.id.openclosecar_dialog_pausecar);
        final View endBookingView = view.findViewById(R.id.openclosecar_dialog_endbooking);
        // Each capability flag hides only its own view; the three checks are independent.
        if (!booking.isStartSmartphoneCapable()) {
            openCarView.setVisibility(View.GONE);
        }

        // The message is set in steps, and a later setMessage replaces an earlier one. For
        // example, start true, pause false and close false gives the default text, with pause and
        // end hidden.
        if (booking.isPauseSmartphoneCapable()) {
            builder.setMessage(R.string.openclosecar_dialog_text_smartphone);
        } else {
            builder.setMessage(R.string.openclosecar_dialog_text_default);
            pauseCarView.setVisibility(View.GONE);
        }

        if (!booking.isCloseSmartphoneCapable()) {
            endBookingView.setVisibility(View.GONE);
        }

        // When all three flags are false, this replaces whichever text was set above with the
        // no-smartphone text, and all three action views are already hidden.
        if (!booking.isStartSmartphoneCapable() && !booking.isCloseSmartphoneCapable() && !booking.isPauseSmartphoneCapable()){
            builder.setMessage(R.string.openclosecar_dialog_text_no_smartphone);
        }

        // The dialog is created before the listeners are attached because each listener dismisses
        // it as its first step.
        final AlertDialog dialog = builder.create();
        openCarView.setOnClickListener(new SynchronizedOnClickListener() {

            @Override
            public void click(@NonNull View v) {
                dialog.dismiss();
                // Opening a booking that requires a PIN goes through PinUnlockActivity with
                // ActionType.START. Otherwise it goes straight to the START action fragment.
                if (booking.isOpenPinRequired()) {
                    final PinUnlockData unlockData = new PinUnlockData(ActionType.START, booking.getUid(), booking);
                    PinUnlockActivity.start(context, unlockData);
                } else {
                    // The open, pause and end actions all show their ActionDialogFragment through
                    // fragmentManager under the same tag, "actionDialog".
                    ExtensionUtilsKt.showAllowingStateLoss(ActionDialogFragment.Companion.newInstance(booking, ActionType.START), fragmentManager, "actionDialog");
                }
            }
        });
        pauseCarView.setOnClickListener(new SynchronizedOnClickListener() {

            @Override
            public void click(@NonNull View v) {
                dialog.dismiss();
                ExtensionUtilsKt.showAllowingStateLoss(ActionDialogFragment.Companion.newInstance(booking, ActionType.PAUSE), fragmentManager, "actionDialog");
            }
        });
        endBookingView.setOnClickListener(new SynchronizedOnClickListener() {

            @Override
            public void click(@NonNull View v) {
                dialog.dismiss();
                ExtensionUtilsKt.showAllowingStateLoss(ActionDialogFragment.Companion.newInstance(booking, ActionType.STOP), fragmentManager, "actionDialog");
            }
        });

        return dialog;
    }
}

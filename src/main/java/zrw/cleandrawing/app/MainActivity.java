/*
 * Hosts the drawing screen. It wires the toolbar buttons and options menu to the drawing view, and
 * onUpdate enables undo and redo only while the view reports history for them. ImageExporter,
 * created in onPostCreate, writes the canvas to private storage in onPause and loads it back in
 * onResume. onResume also rebuilds the color picker from the chosen palette and restarts the
 * view's thread. Saving and sharing go through saveImage, which may first request a permission;
 * the result comes back through onRequestPermissionsResult with the same share flag.
 */
package zrw.cleandrawing.app;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.jaredrummler.android.colorpicker.ColorShape;

import java.lang.reflect.Field;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import zrw.cleandrawing.app.export.ColorLabelDrawable;
import zrw.cleandrawing.app.export.ImageExporter;
import zrw.cleandrawing.app.export.ThemeResources;
import zrw.cleandrawing.app.core.exceptions.DrawingException;
import zrw.cleandrawing.app.pojo.ColorPalette;
import zrw.cleandrawing.app.pojo.CustomViewImpl;

public class MainActivity extends AppCompatActivity
        implements ColorPickerDialogListener, CustomViewImpl.OnUpdateListener {

    private CustomViewImpl customView;
    private ImageButton undoButton;
    private ImageButton redoButton;
    private ImageButton alternateBrushButton;
    private ImageExporter imageExporter;
    private MenuItem pickColorItem;

    private ColorPickerDialog.Builder colorPicker;

    private SharedPreferences preferences = null;

    // Set by save-before-new-canvas, so that the canvas is cleared only once the save is done.
    private Boolean newCanvasAfterSave = Boolean.FALSE;

    /**
     * Builds a new oval icon in the given color, labelled with the current paint's name. It needs
     * pickColorItem, which is only assigned in onCreateOptionsMenu.
     */
    private void updatePickColorIcon(int color) {
        ColorLabelDrawable icon = ColorLabelDrawable
                .create(color, customView.getCurrentPaintNameString());
        pickColorItem.setIcon(icon);
    }

    /**
     * Without write permission this only requests it. onRequestPermissionsResult calls back here
     * with the same share flag once the permission is granted. Sharing follows only a successful
     * save, because a DrawingException skips it and shows its message instead. The same holds for
     * clearing the canvas after save-before-new-canvas.
     */
    private void saveImage(Boolean share) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Returns at once after asking for the permission. newCanvasAfterSave stays set until
            // the permission result arrives, so a pending clear survives the round trip.
            imageExporter.requestStoragePermission(share);
        } else {
            try {
                String path = imageExporter.saveToSdCard();
                // The returned path is the DCIM folder plus the file name, so the toast tells the
                // user where the picture went.
                Toast.makeText(customView.getContext(),
                        path+getString(R.string.successfully_saved_to_sd), Toast.LENGTH_LONG).show();
                if (share) {
                    imageExporter.shareImage(path);
                }
                if (newCanvasAfterSave) {
                    customView.resetDrawing();
                    // Else onResume, after a permission request, would reload the drawing that
                    // onPause kept.
                    imageExporter.saveToDataDirectory();
                }
            } catch (DrawingException e) {
                Toast.makeText(customView.getContext(),
                        e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Reset on both the success path and the exception path. A failed
            // save-before-new-canvas therefore cannot clear the canvas during a later plain save.
            newCanvasAfterSave = Boolean.FALSE;
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    @Override
    public void onUpdate() {
        // Posts the button updates and the redraw to the UI thread, so the callback works the same
        // whichever thread invokes it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Undo is enabled only while saved paths exist, and redo only while undone paths
                // remain.
                if (customView.getSavedPathsArrayIsEmpty()) {
                    undoButton.setEnabled(false);
                } else {
                    undoButton.setEnabled(true);
                }

                if (customView.getRedoPathsArrayIsEmpty()) {
                    redoButton.setEnabled(false);
                } else {
                    redoButton.setEnabled(true);
                }

                customView.invalidate();
            }
        });
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // The picker is seeded with the color the view now holds, so the next dialog opens with it
        // preselected.
        customView.setCurrentColor(color);
        colorPicker.setColor(customView.getCurrentColor());
        updatePickColorIcon(color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        customView = findViewById(R.id.customView);
        // Registers this activity for the onUpdate callbacks that drive the undo and redo buttons.
        customView.setInterfaceUpdateListener(this);
        getSupportActionBar().setTitle(R.string.app_name);

        // Shared by the three toolbar buttons. A long press shows the button's content description
        // as a short toast and consumes the event.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(getApplicationContext(), view.getContentDescription(),
                        Toast.LENGTH_SHORT).show();
                return true;
            }
        };

        undoButton = findViewById(R.id.button_undo);
        redoButton = findViewById(R.id.button_redo);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customView.undo();
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customView.redo();
            }
        });

        alternateBrushButton = findViewById(R.id.button_alternate_brush);
        alternateBrushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching brush changes the current color, so the picker preset and the menu
                // icon are both refreshed from the view afterwards.
                customView.switchBrush();
                colorPicker.setColor(customView.getCurrentColor());
                updatePickColorIcon(customView.getCurrentColor());
            }
        });

        undoButton.setOnLongClickListener(longClickListener);
        redoButton.setOnLongClickListener(longClickListener);
        alternateBrushButton.setOnLongClickListener(longClickListener);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // force the ActionBar overflow button on pre-Lollipop devices with a menu key
            try {
                ViewConfiguration config = ViewConfiguration.get(this);
                // Reflection on a framework field. Any failure, including a missing field, is
                // swallowed and the device keeps its default menu-key behavior.
                Field menuKeyField = ViewConfiguration.class
                        .getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_activity, menu);

        // The item is kept so that later color or brush changes can replace its icon.
        pickColorItem = menu.findItem(R.id.pick_color);
        updatePickColorIcon(customView.getCurrentColor());

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Dialog newCanvasDialog;
        Boolean share = null;
        // save_image sets share to FALSE and falls through to the share case. Arriving at the
        // share case directly leaves share null, so it becomes TRUE. Either way saveImage gets a
        // non-null flag.
        switch (item.getItemId()) {
            case R.id.save_image:
                share = Boolean.FALSE;
            case R.id.share:
                if (share == null) {
                    share = Boolean.TRUE;
                }
                saveImage(share);
                break;
            case R.id.pick_brush_size:
                // A fresh dialog is built each time. The seek bar starts at the view's current
                // stroke width, and the new width is applied only when OK is pressed, so closing
                // the dialog any other way changes nothing.
                int dialogTheme = ThemeResources.getDialogTheme();
                final Dialog brushSizeDialog = new Dialog(this, dialogTheme);
                brushSizeDialog.setTitle(R.string.pick_brush_size);
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                final View inflatedView = layoutInflater
                        .inflate(R.layout.dialog_brush_size,
                                findViewById(R.id.dialog_brush_size_root));
                brushSizeDialog.setContentView(inflatedView);

                Button okButton = inflatedView.findViewById(R.id.dialog_brush_size_ok_button);
                final DiscreteSeekBar seekBar = inflatedView.findViewById(R.id.dialog_brush_size_seekbar);
                seekBar.setProgress(customView.getPaintStrokeWidth());
                seekBar.setTrackColor(getResources().getColor(R.color.colorPrimary));

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        customView.setPaintStrokeWidth(seekBar.getProgress());
                        brushSizeDialog.dismiss();
                    }
                });
                brushSizeDialog.show();
                break;
            case R.id.pick_color:
                // colorPicker is rebuilt in onResume with the current palette and color.
                colorPicker.show(this);
                break;
            case R.id.new_canvas:
                int theme = ThemeResources.getDialogThemeNoActionBar();
                AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);
                builder.setTitle(R.string.warning);
                builder.setMessage(R.string.new_canvas_confirmation);
                // The positive choice clears the canvas immediately without saving. The neutral
                // choice saves first, and the canvas is cleared only if that save succeeds.
                builder.setPositiveButton(R.string.new_canvas, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        customView.resetDrawing();
                    }
                });
                builder.setNeutralButton(R.string.save_before_new_canvas, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Exports to shared storage without sharing; saveImage then clears the canvas.
                        newCanvasAfterSave = Boolean.TRUE;
                        saveImage(Boolean.FALSE);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                newCanvasDialog = builder.create();
                newCanvasDialog.show();
                break;
            case R.id.settings:
                // Opens settings with a custom slide animation. When the user comes back, onResume
                // rebuilds the picker from a palette that may have changed.
                Bundle slideAnimation = ActivityOptions.makeCustomAnimation(
                        getApplicationContext(), R.anim.slidein_left, R.anim.slidein_right).toBundle();
                startActivity(new Intent(this, SettingsActivity.class), slideAnimation);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes the current canvas to private storage before stopping the view's thread, so
        // onResume can restore it.
        imageExporter.saveToDataDirectory();
        customView.stopThread();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs before onResume, which is the first place the exporter is used.
        imageExporter = new ImageExporter(this, customView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        Boolean share = null;
        // Uses the same fall-through as onOptionsItemSelected. The request code that
        // requestStoragePermission chose decides the share flag.
        switch (requestCode) {
            case ImageExporter.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_THEN_SAVE:
                share = Boolean.FALSE;
            case ImageExporter.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_THEN_SHARE:
                if (share == null) {
                    share = Boolean.TRUE;
                }
                // An empty grantResults array, which Android delivers when a request is
                // interrupted, is treated as a denial. A denial also cancels any pending
                // clear-after-save.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImage(share);
                } else {
                    newCanvasAfterSave = Boolean.FALSE;
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.write_permission_denied),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops the undo history and loads the image saved in onPause as the view's background.
        // The listener is then notified so the undo and redo buttons reflect the cleared history.
        customView.clearHistory();
        imageExporter.loadSavedImage();
        customView.notifyListener();
        // Fills in defaults from the preferences XML without overwriting values the user has set.
        // The false argument skips this once the defaults have been applied.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        customView.setSharedPreferences(preferences);
        // Falls back to null when no palette is stored; ColorPalette.getPalette receives the value
        // unchanged.
        String paletteName = preferences.getString(getString(R.string.palette_preference_key), null);
        // Rebuilt on every resume so a palette changed in settings takes effect.
        colorPicker = ColorPickerDialog.newBuilder();
        colorPicker.setColor(customView.getCurrentColor());
        // The picker offers the palette presets only, with no custom color entry, but it shows the
        // alpha slider.
        colorPicker.setDialogType(ColorPickerDialog.TYPE_PRESETS);
        colorPicker.setAllowCustom(false);
        colorPicker.setShowAlphaSlider(true);
        colorPicker.setPresets(ColorPalette.getPalette(paletteName));
        colorPicker.setColorShape(ColorShape.CIRCLE);
        colorPicker.create();
        // Pairs with stopThread in onPause.
        customView.startThread();
    }
}

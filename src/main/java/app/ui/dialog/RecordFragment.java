/*
 * Fragment that lists recorded audio files and hosts the record, permission, help and refresh
 * controls. Every refresh follows the same two-step order: scanRecordFiles queues a directory scan
 * on the fragment's single scan thread and stores its Future in scanTask, then showRecords waits
 * for that Future on a separate short-lived thread and posts the result to the UI thread, where it
 * fills the adapter and switches between the list and the loading layout. Refreshes come from
 * resume, swipe-to-refresh, the two refresh controls, a confirmed delete and a RecordFinishedEvent
 * received while the fragment is started. The adapter's click, long-press and export hooks are
 * small objects that hold a reference back to this fragment.
 */
package app.ui.dialog;

import json.serializer.AdUtils;

import app.ui.adapter.RecordListAdapter;

import app.base.BaseLazyFragment;

import app.ad.AdManager;
import app.common.ItemClickHandler;
import app.common.GridSpaceDecoration;
import app.common.LongClickHandler;
import app.log.LogUtil;

import event.RecordFinishedEvent;


import util.Logger;

import overlay.TipsWindow;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.obvevia.callrecord.App;
import com.obvevia.callrecord.R;
import com.obvevia.callrecord.entity.RecordEntity;
import com.obvevia.callrecord.service.AnyCallListenerService;
import com.obvevia.callrecord.ui.HelpActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordFragment extends BaseLazyFragment {

    public static final int DEFAULT_INDEX = 0;
    public ExtendedFloatingActionButton toggleFab;
    public ExtendedFloatingActionButton fabPrimary;
    public ExtendedFloatingActionButton fabSecondary;
    public ExtendedFloatingActionButton fabOverlayPermission;
    public ExtendedFloatingActionButton fabServicePermission;
    public LinearLayout optionsPanel;
    public ImageView helpButton;

    public AppCompatImageView refreshButton;
    public AppCompatTextView refreshText;
    public RecyclerView recordList;
    public SwipeRefreshLayout refreshLayout;
    public LinearLayoutCompat loadingLayout;
    public RecordListAdapter recordAdapter;
    /**
     * Single thread that runs every scan, so scans queued back to back run one after another in
     * submission order; it is shut down in onDestroy.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Future of the most recently queued scan. showRecords reads it only when its background task
     * starts, so scanRecordFiles must be called first for the displayed result to be current.
     */
    public Future<List<RecordEntity>> scanTask;
    /**
     * Handed to the adapter in initData and reused by showRecords as the fallback content when a
     * scan returns no records.
     */
    public List<RecordEntity> cachedRecords = new ArrayList<>();

    @Override
    public void initView() {
        // ---- init view ----
        helpButton = findView(R.id.about);

        loadingLayout = findView(R.id.loadingLayout);

        refreshLayout = findView(R.id.swipeRefreshLayout);
        recordList = findView(R.id.recordList);

        // Initialize FABs and panel
        toggleFab = findView(R.id.toggleFab);
        optionsPanel = findView(R.id.optionsPanel);
        fabSecondary = findView(R.id.fabSecondary);
        fabPrimary = findView(R.id.fabPrimary);
        fabOverlayPermission = findView(R.id.fabPermission);
        fabServicePermission = findView(R.id.fabService);

        refreshButton = findView(R.id.refreshButton);
        refreshText = findView(R.id.refresh);

        // getContext() is dereferenced directly here, so initView needs the fragment to be
        // attached.
        final Context context = getContext();
        Resources res = context.getResources();

        // Spacing values are read as pixel sizes from dimension resources, so they scale with
        // screen density.
        int VERTICAL_ITEM_SPACE = res.getDimensionPixelSize(R.dimen.vertical_item_space);
        int BOTTOM_SPACE = res.getDimensionPixelSize(R.dimen.list_bottom_space);
        int DIVIDER_COLOR = ContextCompat.getColor(context, R.color.grey_200);
        GridSpaceDecoration gridDecoration = new GridSpaceDecoration(VERTICAL_ITEM_SPACE, BOTTOM_SPACE,
                DIVIDER_COLOR, true, null);
        recordList.addItemDecoration(gridDecoration);
        recordList.setLayoutManager(new LinearLayoutManager(getContext()));

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_record;
    }

    @Override
    public void initData() {
        // initialize list data
        recordAdapter = new RecordListAdapter(cachedRecords, getContext());
        // afterLoad assigns listeners on recordAdapter, so the adapter has to be created here
        // before afterLoad runs.
        recordList.setAdapter(recordAdapter);
    }

    @Override
    public void afterLoad() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe-to-refresh rescans and redisplays; showRecords turns the spinner off once
                // the scan result reaches the UI thread.
                scanRecordFiles();
                showRecords();
            }
        });
        // setup help listener
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HelpActivity.class));
            }
        });
        // setup record action listener
        recordAdapter.clickListener = new ItemClickCallback(this);

        // setup record long click handler
        recordAdapter.longClickListener = new ItemLongClickCallback(this);
        // setup record export listener
        recordAdapter.exportListener = new ExportCallback(this);

        // setup FABs
        toggleFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options panel only toggles when both the microphone and phone-state
                // permissions are granted. If either one is missing, a dialog explains why, and
                // its positive button hands off to PermissionRequestListener.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    if (optionsPanel.getVisibility() == View.VISIBLE) {
                        optionsPanel.setVisibility(View.GONE);
                    } else {
                        optionsPanel.setVisibility(View.VISIBLE);
                    }
                } else {
                    // 申请权限
                    new AlertDialog.Builder(requireContext())
                            .setTitle(R.string.require_permission_title)
                            .setMessage(R.string.require_permission)
                            .setNegativeButton(R.string.cancel, new PermissionDismissListener(RecordFragment.this))
                            .setPositiveButton(R.string.ok, new PermissionRequestListener(RecordFragment.this))
                            .create().show();
                }
            }
        });
        // Both record buttons share one listener class, told apart by the index 0 or 1.
        fabPrimary.setOnClickListener(new RecordButtonListener(this, 0));
        fabSecondary.setOnClickListener(new RecordButtonListener(this, 1));

        // setup overlay permission FAB
        fabOverlayPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First check: without the draw-over-other-apps permission, explain why it is
                // needed and, on OK, open the system overlay settings page for this package with
                // request code 0.
                if (!Settings.canDrawOverlays(getActivity())) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.tips)
                            .setMessage("为了方便通话时能显示录音状态，需要您授予显示悬浮窗的权限。")
                            .setNegativeButton(R.string.tips_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(R.string.tips_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                                    intent.setData(Uri.parse("package:" + App.instance.getPackageName()));
                                    startActivityForResult(intent, 0);
                                }
                            }).create().show();
                } else {
                    // On Android 8.0 and later the tips window also depends on the accessibility
                    // service; a null context from AnyCallListenerService is taken to mean it is
                    // not running, and the user is offered the accessibility settings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (AnyCallListenerService.getContext() == null) {
                            Logger.warn("RecordFragment", "无障碍未开启");
                            new AlertDialog.Builder(getContext())
                                    .setTitle(R.string.mode)
                                    .setMessage(R.string.accessibility)
                                    .setCancelable(true)
                                    .setPositiveButton(R.string.mode_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            LogUtil.openAccessibilitySettings(getContext());
                                        }
                                    })
                                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create().show();
                            // Returns without calling show() until the accessibility service is
                            // on.
                            return;
                        } else {
                            Logger.debug("RecordFragment", "无障碍已开启");
                        }
                    }
                    // Reached only when overlay permission is granted and, on 8.0 and later, the
                    // service context is non-null.
                    TipsWindow.getInstance().show();
                }
            }
        });

        // setup service permission FAB
        fabServicePermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Performs the same checks and shows the same dialogs as the overlay button above,
                // ending in the same tips window.
                if (!Settings.canDrawOverlays(getActivity())) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.tips)
                            .setMessage("为了方便通话时能显示录音状态，需要您授予显示悬浮窗的权限。")
                            .setNegativeButton(R.string.tips_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(R.string.tips_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                                    intent.setData(Uri.parse("package:" + App.instance.getPackageName()));
                                    startActivityForResult(intent, 0);
                                }
                            }).create().show();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (AnyCallListenerService.getContext() == null) {
                            Logger.warn("RecordFragment", "无障碍未开启");
                            new AlertDialog.Builder(getContext())
                                    .setTitle(R.string.mode)
                                    .setMessage(R.string.accessibility)
                                    .setCancelable(true)
                                    .setPositiveButton(R.string.mode_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            LogUtil.openAccessibilitySettings(getContext());
                                        }
                                    })
                                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create().show();
                            return;
                        } else {
                            Logger.debug("RecordFragment", "无障碍已开启");
                        }
                    }
                    TipsWindow.getInstance().show();
                }
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both refresh controls trigger the same scan-then-show pair as swipe-to-refresh.
                scanRecordFiles();
                showRecords();
            }
        });
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanRecordFiles();
                showRecords();
            }
        });
    }


    /**
     * Waits for the latest scan off the UI thread, then updates the list on the UI thread. A new
     * single-use executor is created on each call and shut down right after submission; shutdown
     * still lets the submitted task finish.
     */
    public final void showRecords() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Copied once so that a scan queued later cannot swap the Future mid-wait; if no
                // scan was ever queued, nothing happens.
                Future<List<RecordEntity>> task = scanTask;
                if (task != null) {
                    try {
                        // Blocks this helper thread, not the UI, for at most 20 seconds. A
                        // timeout, interruption or failed scan lands in the catch below and is
                        // only logged, leaving the list and the refresh spinner as they were.
                        List<RecordEntity> records = task.get(20, TimeUnit.SECONDS);
                        // Adapter and view changes must happen on the main thread, hence the
                        // hand-off.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Non-empty result: replace the adapter's rows and show the list.
                                // For example, a scan that finds 3 files shows 3 rows and hides
                                // the loading layout.
                                if (records != null && !records.isEmpty()) {
                                    recordAdapter.records.clear();
                                    recordAdapter.records.addAll(records);
                                    recordAdapter.notifyDataSetChanged();
                                    loadingLayout.setVisibility(View.GONE);
                                    refreshLayout.setVisibility(View.VISIBLE);
                                } else {
                                    // Empty or null result: fall back to cachedRecords and show
                                    // the loading layout in place of the list.
                                    recordAdapter.records.clear();
                                    if (cachedRecords != null && !cachedRecords.isEmpty()) {
                                        recordAdapter.records.addAll(cachedRecords);
                                    }
                                    recordAdapter.notifyDataSetChanged();
                                    refreshLayout.setVisibility(View.GONE);
                                    loadingLayout.setVisibility(View.VISIBLE);
                                }
                                // Stops the swipe spinner on both branches.
                                refreshLayout.setRefreshing(false);
                            }
                        });
                    } catch (Exception e) {
                        Logger.error("RecordFragment", "scan file:\n" + Log.getStackTraceString(e));
                    }
                }
            }
        });
        executor.shutdown();

    }

    /**
     * Queues a scan of the voice directory on the fragment's scan thread and stores its Future in
     * scanTask; it returns at once without waiting.
     */
    public final void scanRecordFiles() {
        scanTask = executor.submit(new Callable<List<RecordEntity>>() {
            @Override
            public List<RecordEntity> call() {
                String dir = AdUtils.getVoiceDir();
                File root = new File(dir);
                List<RecordEntity> records = new ArrayList<>();
                // A missing path or a plain file yields an empty list, which showRecords treats as
                // no records.
                if (root.exists() && root.isDirectory()) {
                    // The returned array is not used; RecordFileFilter appends a RecordEntity to
                    // records for each audio file it accepts, in listing order.
                    root.listFiles(new RecordFileFilter(RecordFragment.this, records));
                }
                return records;
            }
        });
    }

    /**
     * Delivered on the UI thread, and only between onStart and onStop while this fragment is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecordFinishedEvent event) {
        Logger.debug("RecordFragment", "EventBus >> Scan Voice File");
        scanRecordFiles();
        showRecords();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans on every resume, so files added or removed while the fragment was away show up.
        scanRecordFiles();
        showRecords();
        // The banner container is looked up on every resume and passed to AdManager.
        FrameLayout frameLayout = findView(R.id.AboutFrameLayout);
        AdManager.showAboutBanner(getActivity(), frameLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scan thread ends with the fragment; a scan already submitted still runs.
        executor.shutdown();
    }

    /**
     * this is for event bus to receive events
     */
    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop; keep the two in matching lifecycle callbacks.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The adapter's row-click listener; RecordItemClickListener reads its fragment.
     */
    public static class ItemClickCallback implements ItemClickHandler {
        public final RecordFragment fragment;

        public ItemClickCallback(RecordFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * The adapter's long-press listener; RecordItemLongClickListener reads its fragment.
     */
    public static class ItemLongClickCallback implements LongClickHandler {
        public final RecordFragment fragment;

        public ItemLongClickCallback(RecordFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * The adapter's export listener; ExportClickListener reads its fragment.
     */
    public static class ExportCallback implements RecordListAdapter.OnRecordActionListener {
        public final RecordFragment fragment;

        public ExportCallback(RecordFragment fragment) {
            this.fragment = fragment;
        }
    }
}

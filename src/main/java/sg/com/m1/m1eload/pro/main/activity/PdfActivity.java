/*
 * Downloads a PDF from a fixed address into a fixed file under external storage, then shows it
 * page by page in a ViewPager. onCreate binds the pager and calls loadPdf. loadPdf first creates
 * the directory and an empty target file, then queues the download with that file path. Only when
 * the download reports success does openRenderer open the file read-only, wrap it in a PdfRenderer
 * and hand that to PdfPagerAdapter. The descriptor and renderer fields are filled there and
 * released in onDestroy, renderer first.
 */
package sg.com.m1.m1eload.pro.main.activity;

import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.api.ApiClient;
import sg.com.m1.m1eload.callback.CallbackConfig;
import sg.com.m1.m1eload.callback.ProgressCallback;
import sg.com.m1.m1eload.request.RequestBuilder;
import sg.com.m1.m1eload.base.BaseActivity;
import sg.com.m1.m1eload.pro.main.adapter.PdfPagerAdapter;

public class PdfActivity extends BaseActivity {
    private ViewPager pager;

    //存储根目录
    private static final String  storageRoot = getStorageRoot();
    //pdf文件目录
    private static final String pdfDirectory = storageRoot + "/M1pdf/";
    //pdf文件目录 + 文件完全路径
    private String pdfFilePath = pdfDirectory + "m1pdf.pdf";

    /**
     * Opened read-only in openRenderer and kept open while pdfRenderer reads from it;
     * closeRenderer closes it after the renderer.
     */
    private ParcelFileDescriptor fileDescriptor;
    /**
     * Stays null below API 21 or when the renderer cannot be built, and is passed to the adapter
     * either way.
     */
    private PdfRenderer pdfRenderer;

    /**
     * Source address handed to loadPdf by onCreate; the response body is written to pdfFilePath.
     */
    private String pdfUrl = "https://files.cnblogs.com/files/example-user/%E9%98%BF%E9%87%8C%E5%B7%B4%E5%B7%B4java%E5%BC%80%E5%8F%91%E6%89%8B%E5%86%8C%E7%BB%88%E6%9E%81%E7%89%88v1.3.0.pdf";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        // The pager has to be bound before loadPdf, because the success callback ends in
        // openRenderer, which sets the adapter on it.
        pager = findViewById(R.id.vpPdf);

        loadPdf(pdfUrl);

    }

    /**
     * These lifecycle hooks are left empty; onCreate sets the layout and starts loading itself.
     */
    @Override
    public void initLayout() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void afterCreate() {

    }

    @Override
    protected void initData() {

    }

    /**
     * 下载pdf
     */
    private void loadPdf(String url){
        //创建本地文件
        prepareLocalFile();

        //下载pdf
        //加载pdf
        ApiClient.enqueueDownload(
                RequestBuilder.buildGetPlain(url, null),
                new CallbackConfig(new ProgressCallback() {
                    // showLoading is called on each progress report, and the indicator is
                    // dismissed by either onSuccess or onFailure.
                    @Override
                    public void onProgress(int progress) {
                        showLoading();
                    }

                    // Opening waits for success so that the renderer reads the finished file, not
                    // a partial download.
                    @Override
                    public void onSuccess(Object result) {
                        dismissLoading();
                        openRenderer();
                    }

                    @Override
                    public void onFailure(Object error, String errorMsg) {
                        dismissLoading();
                        showToast(errorMsg);
                    }
                }, pdfFilePath)
        );

    }

    /**
     * 创建文件
     */
    private void prepareLocalFile(){
        File directoryFile = new File(pdfDirectory);
        // Both branches end in the same createFile call; the only difference is that mkdir runs
        // first when the directory is missing. An IOException is printed and swallowed, so the
        // download is still queued.
        try {
            if (directoryFile.exists()) {
                //如目录存在，判断文件是否存在
                createFile(pdfDirectory, new File(pdfFilePath).getName());
            } else {
                //如目录不存在，则创建目录
               directoryFile.mkdir();
                //判断文件是否存在
                createFile(pdfDirectory, new File(pdfFilePath).getName());
            }
        }catch(IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * createNewFile leaves an existing file untouched and returns false, so a file from an earlier
     * run stays until the download writes over it.
     */
    private void createFile(String directory, String fileName) throws IOException{
            File file = new File(directory, fileName);
            file.createNewFile();
    }

    /**
     * A directory is found only when external storage reports MEDIA_MOUNTED; otherwise the root is
     * empty.
     */
    public static String getStorageRoot() {
        String sdStatus = Environment.getExternalStorageState();
        File sdDir = null;
        // 检测sd是否可用
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            // 获取sd存储卡
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
        }
        return sdDir == null ? "" : sdDir.toString();
    }

    /**
     * 显示pdf
     */
    public void openRenderer() {

        File pdfFile = new File(pdfFilePath);

        //打开pdf文件
        try {
            // If opening fails, fileDescriptor keeps its earlier value, null on the first call,
            // and the renderer step below is skipped.
            fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 创建PdfRenderer并将其链接到ParcelFileDescriptor
        if (fileDescriptor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                pdfRenderer = new PdfRenderer(fileDescriptor);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The adapter is built even when pdfRenderer is null, for example when the file could not
        // be opened or the device is below API 21.
        PdfPagerAdapter pdfPagerAdapter = new PdfPagerAdapter(PdfActivity.this, pdfRenderer);
        pager.setAdapter(pdfPagerAdapter);
    }

    @Override
    protected void onDestroy() {
        // Resources are released before super.onDestroy, and a failed close is only printed so the
        // superclass call still runs.
        try {
            closeRenderer();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 关闭流
     * @throws IOException
     */
    private void closeRenderer() throws IOException {
        // Matches the API 21 check used when opening the renderer. The descriptor is opened on
        // every API, and is closed after the renderer that reads from it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (pdfRenderer != null) {
                pdfRenderer.close();
            }
        }
        if (fileDescriptor != null) {
            fileDescriptor.close();
        }
    }

}

// Stand-in for com.dtr.zxing.activity.CaptureActivity (the QR scanner screen of a copied-in module,
// not served). There is no camera: the picture stands in for the camera's frame, and zxing core
// decodes the QR code in it.
//
// The picture: the intent's data (a content: or file: Uri), or the extra EXTRA_PICTURE (a file
// path); without either, or when the picture holds no QR code, the screen asks for one and its
// button picks one (ACTION_GET_CONTENT, image/*).
// The result, as the callers read it: the decoded text in the extra "result" with RESULT_OK; when
// started with the extra "QRcode" = "Verfition" (VerifiProductActivity), the text in the extra
// "core_result" with RESULT_CANCELED. Leaving without a code: RESULT_CANCELED, no data.
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {
    /** A file path of the picture to decode (the intent's data may give a Uri instead). */
    public static final String EXTRA_PICTURE = "picture";
    private static final int REQUEST_PICK = 1;
    /** Larger pictures are scaled down to about this many pixels a side before decoding. */
    private static final int MAX_SIDE = 1600;

    private TextView mTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        mTips = new TextView(this);
        mTips.setGravity(Gravity.CENTER);
        mTips.setText("Choose a picture of the QR code");
        root.addView(mTips);
        Button pick = new Button(this);
        pick.setText("Choose picture");
        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK);
            }
        });
        root.addView(pick);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(cancel);
        setContentView(root);

        Uri picture = getIntent().getData();
        String path = getIntent().getStringExtra(EXTRA_PICTURE);
        if (picture == null && path != null) {
            picture = Uri.fromFile(new File(path));
        }
        if (picture != null) {
            decodePicture(picture);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            decodePicture(data.getData());
        }
    }

    private void decodePicture(Uri picture) {
        String text = decode(loadBitmap(picture));
        if (text == null) {
            mTips.setText("No QR code found in the picture. Choose another one");
            return;
        }
        Intent result = new Intent();
        if ("Verfition".equals(getIntent().getStringExtra("QRcode"))) {
            result.putExtra("core_result", text);
            setResult(RESULT_CANCELED, result);
        } else {
            result.putExtra("result", text);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private Bitmap loadBitmap(Uri picture) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(picture)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = getContentResolver().openInputStream(picture)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** The text of the QR code in the bitmap, or null. */
    private static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(image, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}

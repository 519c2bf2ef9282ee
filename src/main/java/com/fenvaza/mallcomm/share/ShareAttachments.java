/*
 * Turns shared URIs into URL-encoded data URIs and joins them into a form-style POST body for a
 * category's web page. getMimeTypes resolves the types used by the category picker.
 * buildAttachmentRequest, run as an AsyncRequest, resolves each URI's type and applies the
 * category's quick-share rules for allowed types, per-kind counts and the total count. It reads
 * and encodes each accepted file with readAsDataUri and joins the results as
 * attachment_0=...&attachment_1=... Images are resized and recompressed, while other files are
 * copied byte for byte.
 */
package com.fenvaza.mallcomm.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.fenvaza.mallcomm.Helpers.DisplayUtils;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.async.ResultStatus;
import com.fenvaza.mallcomm.model.AttachmentRules;
import com.fenvaza.mallcomm.model.Category;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

class ShareAttachments {

	/**
	 * Gives "data:<type>;base64,<bytes>", or null when no bytes were produced; any exception is
	 * logged and also gives null.
	 */
	private static String readAsDataUri(Context context, Uri source, String mimeType, int maxDimension) {
		try {
			AttachmentRules.MimeKind kind = AttachmentRules.MimeKind.fromMimeType(mimeType);
			byte[] data = null;
			switch (kind) {
				case Image:
					// Types containing "png" keep PNG encoding; every other image is re-encoded as
					// JPEG at quality 90, with maxDimension passed to the resize helper.
					Bitmap.CompressFormat cf = mimeType.contains("png")
						? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
					// Any image that is not PNG is sent as the JPEG it is re-encoded to.
					if (cf == Bitmap.CompressFormat.JPEG) mimeType = "image/jpeg";
					data = DisplayUtils.compressUriToBytes(context, source, maxDimension, cf, 90);
					break;
				default:
					// Non-image files are read in 1 KB chunks into memory; a null stream leaves
					// the array empty, which still yields a data URI with no payload.
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					try (InputStream inputStream = context.getContentResolver().openInputStream(source)) {
						int read = 0;
						byte [] buffer = new byte[1024];
						while (inputStream != null && ((read = inputStream.read(buffer)) != -1)) {
							outputStream.write(buffer, 0, read);
						}
					}
					data = outputStream.toByteArray();
			}
			if (data != null) {
				return "data:" + mimeType + ";base64," + Base64.encodeToString(data, Base64.NO_WRAP);
			}
		}
		catch (Exception ex) {
            MallcommApplication.logException(ex);
        }
		return null;
	}

	private static String getMimeType(Context context, Uri uri) {
		try {
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			String scheme = uri.getScheme();
			// content URIs ask the content resolver; other schemes guess from the path's file
			// extension; a URI with no scheme gives null.
			if (scheme != null) {
				if (scheme.equals("content")) {
					return context.getContentResolver().getType(uri);
				}
				else {
					return mimeTypeMap.getMimeTypeFromExtension(
						MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString()));
				}
			}
		} catch (Exception e) {
			MallcommApplication.logException(e);
		}
		return null;
	}

	/**
	 * Keeps first-seen order without duplicates; for example, two JPEGs and a PDF give
	 * [image/jpeg, application/pdf].
	 */
	static List<String> getMimeTypes(Context context, List<Uri> uris) {
		List<String> mimeTypes = new ArrayList<>();
		for (Uri uri: uris) {
			String mimeType = getMimeType(context, uri);
			if (mimeType != null && !mimeTypes.contains(mimeType)) {
				mimeTypes.add(mimeType);
			}
		}
		return mimeTypes;
	}

	static AsyncRequest buildAttachmentRequest(
			Context context, Category category, List<Uri> uris) {
		return new AsyncRequest<>(() -> {
			// Without quick-share rules the request yields an Unknown result, which the handler
			// turns into a null POST body.
			AttachmentRules rules = category.getQuickShare();
			if (rules != null) {
				int maxDimension = rules.getMaxImageSize();
				int totalCount = rules.getTotalCount();
				int imageCount = rules.countFor(AttachmentRules.MimeKind.Image);
				int docCount = rules.countFor(AttachmentRules.MimeKind.Document);
				List<Attachment> attachments = new ArrayList<>();
				int curImageCount = 0;
				int curDocCount = 0;
				for (Uri uri: uris) {
					String mimeType = getMimeType(context, uri);
					// Once totalCount attachments are collected, the remaining URIs are skipped.
					// For example, with a total of 3 and an image limit of 2, three JPEGs and a
					// PDF give two images and the PDF.
					if (mimeType != null && attachments.size() < totalCount) {
						AttachmentRules.MimeKind kind = AttachmentRules.MimeKind.fromMimeType(mimeType);
						boolean include = rules.supportsMimeType(mimeType);
						if (include) {
							// Per-kind limits apply only to Image and Document; other kinds are
							// bounded by the total alone.
							if (kind == AttachmentRules.MimeKind.Image && curImageCount >= imageCount) {
								include = false;
							}
							else if (kind == AttachmentRules.MimeKind.Document && curDocCount >= docCount) {
								include = false;
							}
						}
						if (include) {
							String rawData = readAsDataUri(context, uri, mimeType, maxDimension);
							// Counters rise only for files that were actually read, so an
							// unreadable file doesn't use up a slot.
							if (rawData != null) {
								String encoded = rawData;
								try {
									// URL-encoding lets the base64 '+', '/' and '=' characters
									// travel inside a form value.
									encoded = URLEncoder.encode(encoded, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								attachments.add(new Attachment(uri, mimeType, encoded));
								if (kind == AttachmentRules.MimeKind.Image) curImageCount++;
								else if (kind == AttachmentRules.MimeKind.Document) curDocCount++;
							}
						}
					}
				}
				// Keys are numbered by position among accepted files, not among the shared URIs;
				// no accepted files gives a successful empty string.
				StringBuilder builder = new StringBuilder();
				int index = 0;
				for (Attachment attachment: attachments) {
					if (index > 0) builder.append('&');
					builder.append("attachment_").append(index).append('=')
						.append(attachment.getEncodedData());
					index++;
				}
				ApiResult result = ResultStatus.Success.toResult();
				result.setData(builder.toString());
				return result;
			}
			else {
				return ResultStatus.Unknown.toResult();
			}
		});
	}

	/**
	 * One accepted file; only its encoded data is read when the body is built.
	 */
	static class Attachment {
		private Uri uri;
		private String encodedData;

		public Attachment(Uri uri, String mimeType, String encodedData) {
			this.uri = uri;
			this.encodedData = encodedData;
		}

		public String getEncodedData() {
			return this.encodedData;
		}
	}
}

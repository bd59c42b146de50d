/*
 * Reads an INI-style text file into a Bundle that holds one child Bundle per [section] with string
 * values. findSysFile picks the first regular file in the folder whose name contains ".sys".
 * readSettings then decodes it as Shift_JIS line by line, and each key=value line goes into the
 * child Bundle of the last section header seen. Errors are logged, and whatever was read up to
 * that point is still returned.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.settings;

import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * ストレージ上のデバイスのバインダーファイルを読み込むためのクラスです。
 */
public final class SysFileReader {

	/** ログ用タグ */
	private static final String logTag = "b";
	
	/** パターン */
	private static final Pattern sectionPattern = Pattern.compile("^\\[(.+)\\]");
	/** パターン */
	private static final Pattern keyValuePattern = Pattern.compile("(.+)=(.+)");
	
	/**
	 * 指定フォルダからSysファイルを読み込み、内容をBundleで返します
	 *
	 * @param folderPath 対象のデバイスのバインダーファイルフォルダパス
	 * @return Sysファイルの内容をBundleで返す
	 */
	public static Bundle readSettings(String folderPath) {
		// This Bundle is returned in every case, empty if there is no path or no file, and partly
		// filled if an IOException occurs mid-read.
		Bundle settings = new Bundle();
		
		// フォルダパスの確認
		if (folderPath == null || folderPath.isEmpty()) {
			OGSCLog.logError(logTag,  DebugLog.eLogKind.M, "folderPath is none.");
			return settings;
		}
		
		// カレントフォルダのファイル一覧を取得して、「*.sys」ファイルを探す
		final String filePath = findSysFile(folderPath);
		
		// ファイル経路の確認
		if (filePath == null || filePath.isEmpty()) {
			OGSCLog.logError(logTag,  DebugLog.eLogKind.M, "filePath is none.");
			return settings;
		}
		
		// Sysファイルを読み込んで、Bundleを生成して返す
		BufferedReader bufferedReader = null;
		
		try
		{
			// This first Bundle is never attached to settings, so key=value lines before the first
			// section header are dropped.
			Bundle childBundle = new Bundle();
			
			// 読み込みObjectを生成
			bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "SJIS"));
			
			String line;
			// 1行ずつファイルを読み込む
			while((line = bufferedReader.readLine()) != null)
			{
				// コメント行は読み飛ばす
				if (line.startsWith(";")) {
					// Only a ';' in the first column marks a comment; an indented ';' line is
					// still parsed.
					continue;
				}
				
				// セクションか確認
				Matcher sectionMatcher = sectionPattern.matcher(line);
				// セクション開始の場合
				if (sectionMatcher.find()) {
					// セクションバンドルを生成して、設定バンドルに設定する
					// セクション名
					String sectionName = sectionMatcher.group(1);
					
					childBundle = new Bundle();
					
					// The child is stored before it is filled, and its later entries still appear
					// because the Bundle is put by reference. A repeated section name replaces the
					// earlier section.
					settings.putBundle(sectionName, childBundle);
				} else {
					
					// 値を確認
					Matcher keyValueMather = keyValuePattern.matcher(line);
					
					// The greedy first group splits at the last '=', so "a=b=c" gives key "a=b"
					// and value "c". Lines such as "a=" or lines without '=' are skipped, and
					// spaces are kept, so "k = v" gives key "k " and value " v".
					if (keyValueMather.find()) {
						
						// キー
						String name =  keyValueMather.group(1);
						// バリュー
						String val  =  keyValueMather.group(2);

						// セクション下段に設定する
						childBundle.putString(name, val);
					}
				}
			}
		}
		catch (FileNotFoundException e)
		{
			OGSCLog.logError(logTag,  DebugLog.eLogKind.M, "FileNotFoundException:", e.getMessage());
		}
		catch (IOException e)
		{
			OGSCLog.logError(logTag,  DebugLog.eLogKind.M, "IOException:", e.getMessage());
		}
		finally
		{
			// close
			if (bufferedReader != null)
			{
				try
				{
					bufferedReader.close();
				}
				catch (IOException e)
				{
					OGSCLog.logError(logTag,  DebugLog.eLogKind.M, "close:", e.getMessage());
				}
			}
		}

        return settings;
	}
	

	/**
	 * フォルダから、*.sysファイルを探す。保存情報を返す
	 *   
	 * @param folderPath 対象のデバイスのバインダーファイルフォルダパス
	 * @return 対象のデバイスのバインダーファイル経路
	 */
	private static String findSysFile(String folderPath)
	{
		String findFileAbs = null;

		File folder = new File(folderPath);

		// listFiles returns null when the path is not a readable directory, and then no file is
		// found.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				// The order of listFiles is not defined, so with several matches the chosen file
				// can vary. Names such as "x.sys.bak" also match.
				if (file.isFile() && file.getName().contains(".sys")) {
					findFileAbs = file.getName();
					break;
				}
			}
		}
		
		String filePath = null;

		// フォルダパスと、ファイル名を合体
		if (findFileAbs != null) {
			// [FilePath]/[FileName]
			StringBuilder sb = new StringBuilder();
			sb.append(folderPath);
			sb.append("/");
			sb.append(findFileAbs);
			
			filePath = sb.toString();
		}
		
		return filePath;
	}

}

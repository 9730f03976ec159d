package com.prirarix.netpay.infosec;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 该类实现了一个文件过滤器，其作用就是按过滤的文件名过滤文件，文件名以指定的字符串结尾 即认为满足过滤条件。
 */
public class FileExtensionFilter implements FilenameFilter {
	/**
	 * 过滤文件名结尾的字符串
	 */
	private String _fileNameExtendtion;

	/***
	 * 构造函数
	 *
	 * @param fileNameExtendtion
	 *            需要过滤的字符串，文件名以其结尾即为满足过滤条件。
	 */
	public FileExtensionFilter(String fileNameExtendtion) {
		_fileNameExtendtion = fileNameExtendtion;
	}

	/**
	 * 实现java.io.FilenameFilter中的accept方法。
	 *
	 * @param dir
	 *            需要过滤的文件目录
	 * @param name
	 *            需要过滤的文件名
	 * @return true 如果文件名以需要过滤的字符串结尾
	 */
	public boolean accept(File dir, String name) {
		// The match is case-sensitive. An empty suffix accepts every name, and a null one throws
		// NullPointerException.
		return name.endsWith(_fileNameExtendtion);
	}
}

/*
 * Holds one course entry, created only through its static factories. Each factory fills either a
 * relative path or a full path, never both, and only the four-argument forms set the description.
 */
package com.seldevan.common.course;

public final class BeanCourse {
	private int id;
	private String name;
	private String fullPath;
	private String path;
	private String descr;
	
	private BeanCourse() {}
	
	/**
	 * 根据路径创建
	 * @param name 视频名称
	 * @param path 相对路径
	 */
	public static BeanCourse getInsPath(int id, String name, String path) {
		BeanCourse ins = new BeanCourse();
		ins.id = id;
		ins.name = name;
		ins.path = path;
		
		return ins;
	}
	
	/**
	 * 根据全路径创建
	 */
	public static BeanCourse getInsFullPath(int id, String name, String fullPath) {
		BeanCourse ins = new BeanCourse();
		ins.id = id;
		ins.name = name;
		ins.fullPath = fullPath;
		
		return ins;
	}
	
	/**
	 * 根据路径创建
	 * @param name 视频名称
	 * @param path 相对路径
	 * @param desc 描述信息
	 */
	public static BeanCourse getInsPath(int id, String name, String path, String desc) {
		BeanCourse ins = new BeanCourse();
		ins.id = id;
		ins.name = name;
		ins.path = path;
		ins.descr = desc;
		
		return ins;
	}
	
	/**
	 * 根据全路径创建
	 * @param desc 描述信息
	 */
	public static BeanCourse getInsFullPath(int id, String name, String fullPath, String desc) {
		BeanCourse ins = new BeanCourse();
		ins.id = id;
		ins.name = name;
		ins.fullPath = fullPath;
		ins.descr = desc;
		
		return ins;
	}

	/**
	 * The getters are package-private, so only classes in this package, such as FgCourse, read
	 * entries.
	 */
	final int getId() {
		return id;
	}

	final String getName() {
		return name;
	}

	/**
	 * 返回路径
	 * <br>
	 * 如果为null, 请调用{@link #getFullPath()}
	 */
	final String getPath() {
		// Null for entries made by a getInsFullPath factory, whose location is in fullPath
		// instead.
		return path;
	}

	final String getFullPath() {
		return fullPath;
	}

	/**
	 * Null unless a four-argument factory supplied it; FgCourse hides the description row in that
	 * case.
	 */
	final String getDescr() {
		return descr;
	}
}

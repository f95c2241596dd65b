/*
 * Holds one hotfix record as plain strings and two Joda dates, all assigned once in the
 * constructor and read back through getters with no conversion or validation.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

public class Hotfix extends ODataResource {
	
	private final String id;
	private final String name;
	private final String article;
	private final String articleName;
	private final String fileName;
	private final String fileFormat;
	/**
	 * Version strings are kept as text, so comparing them with String ordering is lexical: "10"
	 * sorts before "9".
	 */
	private final String version;
	private final String componentName;
	private final String componentVersion;
	private final DateTime createdDate;
	private final DateTime modifiedDate;
	
	/**
	 * The parameters are positional and mostly Strings, so swapping two arguments still compiles.
	 * Keep the order id, name, article, articleName, fileName, fileFormat, version, componentName,
	 * componentVersion, then the two dates.
	 */
	public Hotfix(final String id,
			final String name,
			final String article,
			final String articleName,
			final String fileName,
			final String fileFormat,
			final String version,
			final String componentName,
			final String componentVersion,
			final DateTime createdDate,
			final DateTime modifiedDate) {
		this.id = id;
		this.name = name;
		this.article = article;
		this.articleName = articleName;
		this.fileName = fileName;
		this.fileFormat = fileFormat;
		this.version = version;
		this.componentName = componentName;
		this.componentVersion = componentVersion;
		this.createdDate = createdDate;
		this.modifiedDate = modifiedDate;
	}
	
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getArticle() {
		return article;
	}

	public String getArticleName() {
		return articleName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public String getVersion() {
		return version;
	}

	public String getComponentName() {
		return componentName;
	}

	public String getComponentVersion() {
		return componentVersion;
	}

	public DateTime getCreatedDate() {
		return createdDate;
	}

	public DateTime getModifiedDate() {
		return modifiedDate;
	}

}

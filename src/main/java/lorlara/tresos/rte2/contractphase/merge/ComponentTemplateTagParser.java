/*
 * Reads a component template C file from a byte stream and extracts runnable sections marked by
 * tag comments. It keeps the user code of each runnable whose begin tag says it is modified. All
 * parsing happens in the constructor: readTags calls findTag again and again, and for each begin
 * tag readRunnableTag reads the name, the modified attribute, and then either the section body or
 * a skip to the end tag. All helpers share one stream position, so the order of calls decides
 * where each one starts reading. Problems go into one status that is logged once, and when its
 * severity reaches an error level no tags are kept.
 */
package lorlara.tresos.rte2.contractphase.merge;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.log.Log;
import lorlara.tresos.rte2.contractphase.merge.tags.IRunnableEntityTag;
import lorlara.tresos.rte2.contractphase.merge.tags.ITag;
import lorlara.tresos.rte2.contractphase.merge.tags.RunnableEntityTag;
import lorlara.tresos.rte2.contractphase.merge.tags.TagType;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

public class ComponentTemplateTagParser {

	/**
	 * Read one byte at a time, and each byte is cast to char, so bytes above 127 are not decoded
	 * as multi-byte characters; available() of zero is taken as end of input.
	 */
	private FileInputStream m_fis = null;
	/**
	 * Used only in status messages.
	 */
	private String m_fileName = "";
	/**
	 * Insertion-ordered, so runnables come out in file order; it may hold null for a begin tag
	 * that has no name.
	 */
	private Set<ITag> m_tags = new LinkedHashSet<>();
	/**
	 * Collects every parser message, and readTags checks its severity to decide whether the tags
	 * are kept.
	 */
	private APIOperationStatus m_status = APIOperationStatus.getOkStatus();

	/**
	 * @param fis
	 *            The input stream
	 * @param fileName
	 *            The name of the read file
	 */
	public ComponentTemplateTagParser(FileInputStream fis, String fileName) {
		super();

		m_fis = fis;
		m_fileName = fileName;
		// Parsing runs here, so a constructed parser already holds its tags; the status is logged
		// right after and is not exposed in any other way.
		readTags();
		Log.log(m_status);
	}

	/*
	 * ----------------------------------------------------------------------------------------------------------
	 * Tag parsing
	 * ----------------------------------------------------------------------------------------------------------
	 */

	/*
	 * --------------------------------------------------------------------------------------
	 * Tag Generic
	 * --------------------------------------------------------------------------------------
	 */

	/**
	 * Reads the name of a tag following a comment start, in the form "TAG <name>".
	 * 
	 * @return The tag name. Empty if none.
	 * @throws IOException
	 *             If any IO error occurs.
	 */
	private String parseTagBeginning() throws IOException {
		String tagName = "";
		if (m_fis.available() > 0) {
			char readVal = (char) m_fis.read();
			// If the first character was the last one available, nothing more is read and the
			// result stays empty.
			if (m_fis.available() > 0) {
				while (" ".equals(Character.toString(readVal)) && (m_fis.available() > 0)) {
					readVal = (char) m_fis.read();
				}
				// Anything other than 'T' after the leading spaces means the comment is not a tag,
				// and the empty name is returned.
				if ("T".equals(Character.toString(readVal))) {
					String tagIdentifier = readVal + "";
					if (m_fis.available() > 0) {
						readVal = (char) m_fis.read();
						while (!" ".equals(Character.toString(readVal)) && (m_fis.available() > 0)) {
							tagIdentifier = tagIdentifier + readVal;
							readVal = (char) m_fis.read();
						}
						while (" ".equals(Character.toString(readVal)) && (m_fis.available() > 0)) {
							readVal = (char) m_fis.read();
						}
						// Only the identifier TAG counts, and the name then runs until a space or
						// the end of input.
						if ("TAG".equals(tagIdentifier)) {
							tagName = tagName + readVal;
							if (m_fis.available() > 0) {
								readVal = (char) m_fis.read();
								while (!" ".equals(Character.toString(readVal)) && (m_fis.available() > 0)) {
									tagName = tagName + readVal;
									readVal = (char) m_fis.read();
								}
							}
						}
					}
				}
			}
		}
		return tagName;
	}

	/**
	 * Looks for any kind of tag
	 * 
	 * @return BEGIN_RUNNABLE, END_RUNNABLE or NONE
	 * @throws IOException
	 *             If any IO error occurs.
	 */
	private TagType findTag() throws IOException {
		TagType tagType = TagType.NONE;

		if (m_fis.available() > 0) {
			char readVal = (char) m_fis.read();
			char readAdvancedVal = '\000';
			boolean foundTag = false;
			while (!foundTag && (m_fis.available() > 0)) {
				if ("/".equals(Character.toString(readVal))) {
					readAdvancedVal = (char) m_fis.read();
					if ("*".equals(Character.toString(readAdvancedVal))) {
						// On a match, parseTagBeginning has consumed through the space after the
						// tag name, so the rest of the tag comment is left for the caller.
						String tagName = parseTagBeginning();
						if (tagName != null && !"".equals(tagName)) {
							if (TagType.BEGIN_RUNNABLE.toString().equals(tagName)) {
								tagType = TagType.BEGIN_RUNNABLE;
								foundTag = true;
							} else if (TagType.END_RUNNABLE.toString().equals(tagName)) {
								tagType = TagType.END_RUNNABLE;
								foundTag = true;
							}
						}
					}
				}
				if (!foundTag) {
					if ("/".equals(Character.toString(readAdvancedVal))) {
						readVal = readAdvancedVal;
					} else {
						if (m_fis.available() > 0) {
							readVal = (char) m_fis.read();
						}
					}
				}
			}
		}

		return tagType;
	}

	/*
	 * --------------------------------------------------------------------------------------
	 * Tag RunnableEntity
	 * --------------------------------------------------------------------------------------
	 */

	/**
	 * Reads the content of a tag.
	 * 
	 * @param runnableName
	 *            The name of the runnable.
	 * @return The Content of the tag.
	 * @throws IOException
	 *             If any IO error occurs
	 */
	private String readRunnableEntityTagContent(String runnableName) throws IOException {

		StringBuilder buffer = new StringBuilder();

		if (m_fis.available() > 0) {
			char readVal = (char) m_fis.read();
			char readAdvancedVal = '\000';
			boolean reachedRunnableEnd = false;

			while (!reachedRunnableEnd && m_fis.available() > 0) {
				readVal = (char) m_fis.read();

				// Check for end tag
				String endTag = "";
				// Characters consumed while testing for an end tag are gathered in endTag, so text
				// that is not an end tag can still be appended; for "a/b" the buffer gets 'a' and
				// then "/b".
				if ("/".equals(Character.toString(readVal))) {
					endTag = endTag + readVal;
					if (m_fis.available() > 0) {
						readVal = (char) m_fis.read();
						if ("*".equals(Character.toString(readVal))) {
							endTag = endTag + readVal;
							if (m_fis.available() > 0) {
								readVal = (char) m_fis.read();
								String spaces = "";
								while (" ".equals(Character.toString(readVal)) && (m_fis.available() > 0)) {
									spaces = spaces + readVal;
									readVal = (char) m_fis.read();
								}
								endTag = endTag + spaces;
								if ("T".equals(Character.toString(readVal))) {
									String tagIdentifier = readVal + "";
									if (m_fis.available() > 0) {
										readVal = (char) m_fis.read();
										while (!" ".equals(Character.toString(readVal)) && (m_fis.available() > 0)) {
											tagIdentifier = tagIdentifier + readVal;
											readVal = (char) m_fis.read();
										}
										endTag = endTag + tagIdentifier;
										while (" ".equals(Character.toString(readVal)) && (m_fis.available() > 0)) {
											endTag = endTag + readVal;
											readVal = (char) m_fis.read();
										}
										if ("TAG".equals(tagIdentifier)) {
											String tagName = readVal + "";
											if (m_fis.available() > 0) {
												readVal = (char) m_fis.read();
												while (!" ".equals(Character.toString(readVal)) && (m_fis.available() > 0)) {
													tagName = tagName + readVal;
													readVal = (char) m_fis.read();
												}
												endTag = endTag + tagName;
												if (TagType.END_RUNNABLE.toString().equals(tagName)) {
													reachedRunnableEnd = true;
												}
												// Go to the end of the tag
												boolean reachedEndTagEnd = false;
												while (!reachedEndTagEnd && (m_fis.available() > 0)) {
													if ("*".equals(Character.toString(readVal))) {
														// Check if next character is '/'
														readAdvancedVal = (char) m_fis.read();
														if ("/".equals(Character.toString(readAdvancedVal))) {
															reachedEndTagEnd = true;
														} else if ("*".equals(Character.toString(readAdvancedVal))) {
															readVal = readAdvancedVal;
														} else {
															if (m_fis.available() > 0) {
																readVal = (char) m_fis.read();
															}
														}
													} else {
														readVal = (char) m_fis.read();
													}
												}
												if (!reachedEndTagEnd) {
													m_status.addStatus(RteOperationStatus.CONTRACT_PHASE_TEMPLATE_MERGE_NO_TAG_END(
															m_fileName, TagType.END_RUNNABLE.toString(), runnableName));
												}
											}
										} else {
											endTag = endTag + readVal;
										}
									}
								} else {
									endTag = endTag + readVal;
								}
							}
						} else {
							endTag = endTag + readVal;
						}
					}
				}

				// An empty endTag means readVal is plain text; a completed end tag appends nothing
				// and ends the loop.
				if ("".equals(endTag)) {
					buffer.append(readVal);
				} else if (!reachedRunnableEnd) {
					buffer.append(endTag);
				}
			}
			// Input ran out before the end tag, and the text collected so far is still returned.
			if (!reachedRunnableEnd) {
				m_status.addStatus(RteOperationStatus.CONTRACT_PHASE_TEMPLATE_MERGE_NO_END_RUNNABLE_TAG(m_fileName, runnableName));
			}
		}

		return buffer.toString();
	}

	/**
	 * Read a runnable entity tag.
	 * 
	 * @return The runnable entity tag. Null if the tag has no runnable name.
	 * @throws IOException
	 *             If any IO error occurs.
	 */
	private IRunnableEntityTag readRunnableTag() throws IOException {

		IRunnableEntityTag runnableEntityTag = null;
		// The name follows directly in the stream, after findTag consumed the tag type.
		String runnableName = readRunnableTagRunnableName();
		if ((runnableName != null) && !"".equals(runnableName)) {
			runnableEntityTag = new RunnableEntityTag();
			runnableEntityTag.setRunnableEntityName(runnableName);

			runnableEntityTag.setModified(readRunnableTagModifiedAttribute(runnableName));

			if (runnableEntityTag.isModified()) {
				runnableEntityTag.setUserCode(readRunnableEntityTagContent(runnableName));
			} else {
				// skip all the content until END_RUNNABLE

				TagType endTag = findTag();
				if (!TagType.END_RUNNABLE.equals(endTag)) {
					m_status.addStatus(RteOperationStatus.CONTRACT_PHASE_TEMPLATE_MERGE_NO_END_RUNNABLE_TAG(m_fileName,
							runnableEntityTag.getRunnableEntityName()));
				}
			}
		} else {
			// Null is returned here and readTags still adds it to m_tags; getRunnableEntityTags
			// leaves it out because instanceof is false for null.
			m_status.addStatus(RteOperationStatus.CONTRACT_PHASE_TEMPLATE_MERGE_NO_BEGIN_RUNNABLE_NAME(m_fileName));
		}
		return runnableEntityTag;
	}

	/**
	 * Reads the runnable name attribute of a runnable entity tag
	 * 
	 * @return The runnable entity name. Empty if none
	 * @throws IOException
	 *             If any IO error occurs.
	 */
	private String readRunnableTagRunnableName() throws IOException {
		String returnVal = "";
		char readVal = (char) m_fis.read();

		while (" ".equals(Character.toString(readVal)) && (m_fis.available() > 0)) {
			readVal = (char) m_fis.read();
		}

		while (!" ".equals(Character.toString(readVal)) && !"*".equals(Character.toString(readVal)) && (m_fis.available() > 0)) {
			returnVal = returnVal + readVal;
			readVal = (char) m_fis.read();
		}
		// trim also removes tabs or line breaks, which the loops above do not treat as separators.
		returnVal = returnVal.trim();

		return returnVal;
	}

	/**
	 * Reads the modified attribute of a runnable entity tag
	 * 
	 * @param runnableName
	 *            The name of the runnable.
	 * @return True if the runnable has modified user code.
	 * @throws IOException
	 *             If any IO error occurs
	 */
	private boolean readRunnableTagModifiedAttribute(String runnableName) throws IOException {
		boolean returnVal = false;

		char readVal = (char) m_fis.read();
		String modifiedValue = "";
		char readAdvancedVal = '\000';
		boolean modifiedFound = false;

		// Read the attribute
		while (!modifiedFound && (m_fis.available() > 0)) {
			if ("M".equals(Character.toString(readVal))) {
				String tagIdentifier = readVal + "";
				if (m_fis.available() > 0) {
					readVal = (char) m_fis.read();
					while (!"=".equals(Character.toString(readVal)) && !" ".equals(Character.toString(readVal)) && (m_fis.available() > 0)) {
						tagIdentifier = tagIdentifier + readVal;
						readVal = (char) m_fis.read();
					}
					if ("MODIFIED".equals(tagIdentifier)) {
						modifiedFound = true;
						while (" ".equals(Character.toString(readVal)) && (m_fis.available() > 0)) {
							readVal = (char) m_fis.read();
						}
						if ("=".equals(Character.toString(readVal)) && (m_fis.available() > 0)) {
							readVal = (char) m_fis.read();
							while (" ".equals(Character.toString(readVal)) && (m_fis.available() > 0)) {
								readVal = (char) m_fis.read();
							}
							while (!"*".equals(Character.toString(readVal)) && !" ".equals(Character.toString(readVal))
									&& (m_fis.available() > 0)) {
								modifiedValue = modifiedValue + readVal;
								readVal = (char) m_fis.read();
							}

							// Go to the end of the tag
							boolean reachedTagEnd = false;
							// Same end-of-comment search as in readRunnableEntityTagContent,
							// reported against the begin tag when input runs out first.
							while (!reachedTagEnd && (m_fis.available() > 0)) {
								if ("*".equals(Character.toString(readVal))) {
									// Check if next character is '/'
									readAdvancedVal = (char) m_fis.read();
									if ("/".equals(Character.toString(readAdvancedVal))) {
										reachedTagEnd = true;
									} else if ("*".equals(Character.toString(readAdvancedVal))) {
										readVal = readAdvancedVal;
									} else {
										if (m_fis.available() > 0) {
											readVal = (char) m_fis.read();
										}
									}
								} else {
									readVal = (char) m_fis.read();
								}
							}
							if (!reachedTagEnd) {
								m_status.addStatus(RteOperationStatus.CONTRACT_PHASE_TEMPLATE_MERGE_NO_TAG_END(m_fileName,
										TagType.BEGIN_RUNNABLE.toString(), runnableName));
							}
						}
					}
				}
			}
			if (!modifiedFound) {
				readVal = (char) m_fis.read();
			}
		}
		// A missing attribute adds a status message and counts as not modified.
		if (!modifiedFound) {
			m_status.addStatus(
					RteOperationStatus.CONTRACT_PHASE_TEMPLATE_MERGE_MODIFIED_ATTR_MISSING(m_fileName, runnableName));
		} else {
			if (!"".equals(modifiedValue)) {
				// parseBoolean is true only for "true" in any case, so "TRUE" gives true, while
				// "yes", "1" or an empty value give false.
				returnVal = Boolean.parseBoolean(modifiedValue.toLowerCase());
			}
		}

		return returnVal;
	}

	/*
	 * ----------------------------------------------------------------------------------------------------------
	 * Tags reading
	 * ----------------------------------------------------------------------------------------------------------
	 */

	/**
	 * Reads the tags from the file.
	 */
	private void readTags() {

		// readTags runs only from the constructor, so this backup is the empty initial set, and a
		// failed parse leaves the parser with no tags.
		Set<ITag> tempTags = new LinkedHashSet<>(m_tags);
		try {
			if (m_tags.size() > 0) {
				m_tags.removeAll(m_tags);
			}

			// readRunnableTag reads each begin tag through to its end tag, so an end tag found
			// here has no begin tag before it.
			TagType currentTag = findTag();
			while (TagType.NONE != currentTag) {
				if ((TagType.BEGIN_RUNNABLE.equals(currentTag))) {
					m_tags.add(readRunnableTag());
				} else if ((TagType.END_RUNNABLE.equals(currentTag))) {
					m_status.addStatus(RteOperationStatus.CONTRACT_PHASE_TEMPLATE_MERGE_SINGLE_END_RUNNABLE_TAG(m_fileName));
				}

				currentTag = findTag();
			}
			// severity 4 and above: an error occurred
			if (m_status.getSeverity(true) >= 4) {
				// Once that level is reached, every tag read from this file is dropped, not only
				// the faulty one.
				m_status.addStatus(RteOperationStatus.CONTRACT_PHASE_TEMPLATE_MERGE_FAILED(m_fileName));
				// restore the tags
				if (m_tags.size() > 0) {
					m_tags.removeAll(m_tags);
				}
				m_tags.addAll(tempTags);
			} else {
				m_status.addStatus(RteOperationStatus.CONTRACT_PHASE_TEMPLATE_MERGE_SUCCESSFUL(m_fileName));
			}
			// The stream is closed only on this path; the exception path below does not close it.
			m_fis.close();
		} catch (Exception e) {
			// restore the tags
			if (m_tags.size() > 0) {
				m_tags.removeAll(m_tags);
			}
			m_tags.addAll(tempTags);
			// Any exception, not only an IOException, is reported as an IO error with its message.
			m_status.addStatus(RteOperationStatus.CONTRACT_PHASE_TEMPLATE_MERGE_IO_ERROR(m_fileName, e.getMessage()));
		}
	}

	/**
	 * Builds a new set on each call with only the runnable entity tags, in file order, so adding
	 * to or removing from it leaves the parser's tags unchanged.
	 */
	public Set<IRunnableEntityTag> getRunnableEntityTags() {
		Set<IRunnableEntityTag> runnables = new LinkedHashSet<>();
		for (ITag tag : m_tags) {
			if (tag instanceof IRunnableEntityTag) {
				runnables.add((IRunnableEntityTag) tag);
			}
		}
		return runnables;
	}
}

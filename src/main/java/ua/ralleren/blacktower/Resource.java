package ua.ralleren.blacktower;

/**
 * A book's file-like resource (a cover, an image): its bytes, the file name it is kept under and
 * a label, which a jar book stores as the entry's comment.
 */
public class Resource 
{
	/**
	 * The array is stored as given, not copied, so later changes to it show through getData.
	 */
	private byte[] data;
	private String fileName;
	private String label;

	public Resource(byte[] data, String fileName, String label)
	{
		this.data = data;
		this.fileName = fileName;
		this.label = label;
	}
	public Resource(byte[] data, String fileName) { this(data, fileName, null); }

	public byte[] getData() { return data; }
	public String getFileName() { return fileName; }
	public String getLabel() { return label; }
}

/*
 * Column index constants for the directory and call-log tables, each a model column position; each
 * count equals the number of indexes listed beside it.
 */
package click2call;

public interface TableConstants {
	
	public interface DirTableConstants{
		
		public final static int NAME_COLUMN_INDEX = 0;
		public final static int NUMBER_COLUMN_INDEX = 1;
		public final static int MAIL_COLUMN_INDEX = 2;
		
		public final static int TABLE_COLUMN_COUNT = 3 ;
	}
	
	public interface CallLogTableConstants{
		
		public final static int NAME_COLUMN_INDEX = 0;
		public final static int NUMBER_COLUMN_INDEX = 1;
		public final static int TIME_COLUMN_INDEX = 2;
		public final static int STATUS_COLUMN_INDEX = 3;
		
		public final static int TABLE_COLUMN_COUNT = 4 ;
	
	}
 

}

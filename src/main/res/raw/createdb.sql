CREATE TABLE SOUND_AND_PICTURE (Id INTEGER PRIMARY KEY, SoundType INTEGER, Rome TEXT, SoundFile TEXT,
 Word_Ping TEXT, Example_Ping TEXT, ExampleSoundFile_Ping TEXT, ShowGif_Ping TEXT, OrderPic_Ping TEXT,
 ExampleTranslate_Ping TEXT, ExampleJapanese_Ping TEXT,
 Word_Pian TEXT, Example_Pian TEXT, ExampleSoundFile_Pian TEXT, ShowGif_Pian TEXT, OrderPic_Pian TEXT,
 ExampleTranslate_Pian TEXT, ExampleJapanese_Pian TEXT);
CREATE TABLE BOOK_STATE (userId INTEGER, userName TEXT, bookId TEXT, bookName TEXT, bookState INTEGER,
 activationCode TEXT, activationTime TEXT, sdcardUrl TEXT, downloadUrl TEXT, sign TEXT);
CREATE TABLE DOWNLOAD_TASK (_id INTEGER PRIMARY KEY AUTOINCREMENT, task_id TEXT, task_url TEXT,
 task_priority INTEGER, file_path TEXT, target_name TEXT, error_code INTEGER, total_bytes INTEGER,
 downloaded_bytes INTEGER, task_filename TEXT, plus_info_1 TEXT, plus_info_2 TEXT, plus_info_3 TEXT,
 task_status INTEGER, last_update INTEGER);
CREATE TABLE DOWNLOAD_UNIT (bookId TEXT, bookName TEXT, fileName TEXT, fileSize INTEGER,
 downloadedSize INTEGER, downState TEXT, urlIdentifier TEXT, targetPath TEXT, tempPathDownload TEXT,
 tempPathZip TEXT);

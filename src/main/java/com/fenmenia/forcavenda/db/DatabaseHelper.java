package com.fenmenia.forcavenda.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the schema of forca.db. Every table except logado is rebuilt from the CREATE strings below.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Devices holding a file with a lower version get onUpgrade when this number is raised.
	 */
	static final int DB_VERSION = 2;
	public static final String DB_NAME = "forca.db";
	public static final String DB_PATH_EX = "/mnt/extsd/forca.db";
	public static final String DB_PATH = "/data/data/com.fenmenia.forcavenda/databases/forca.db";

	/**
	 * Login state table. onCreate seeds it with a single row whose status is 0.
	 */
	private static final String CREATE_LOGADO = "CREATE TABLE IF NOT EXISTS logado (status integer)";

	private static final String CREATE_CFG = "CREATE TABLE IF NOT EXISTS mxcfgcfi ("
			+ "cfinipcfg text,"      //Nome Representante PDA
			+ "cfirepcfg integer,"
			+ "cficnxcfg text,"
			+ "cfieqpcfg integer,"
			+ "cfindbcfg text,"      //Base de Download
			+ "cfidbdcfg text,"      //Data do Download
			+ "cfiprtcfg text,"      //Impressora
			+ "cfiapecfg text,"
			+ "cfisercfg text,"      //Serial Usuario PDA
			+ "cfinomloj text,"      //Nome do Cabecalho
			+ "cfifonloj text,"
			+ "cfinomrep text,"      //Nome do Consultor
			+ "cfittecfg text,"
			+ "cfidsccfg real,"      //Desconto Padrao Pedido (%)
			+ "cfiemlcfg text,"
			+ "cfinuscfg text,"
			+ "cfisnhcfg text,"
			+ "cfiaswcfg text,"
			+ "cficfvcfg text,"
			+ "cfiseqped integer,"   //Sequencia do Pedido
			+ "cficidcfg text,"      //Cidade
			+ "cfitpfcfg text,"
			+ "cfifcucfg text,"      //Fator Cubagem
			+ "cficemcfg text,"
			+ "cfieemcfg text,"
			+ "cfiuemcfg text,"
			+ "cfisemcfg text,"
			+ "cfipemcfg text,"
			+ "cfidcpcfg integer,"
			+ "cfipopcfg text,"
			+ "cfiardcfg text,"
			+ "cfiacpcfg text,"
			+ "token text,"
			+ "cfiupdlis integer,"   //Flag Update Lista
			+ "cfiupdcli integer,"   //Flag Update Clientes
			+ "cfiupdcpg integer,"   //Flag Update Condicoes PGTO
			+ "cfinljcfg integer)";
	
    private static final String CREATE_CLI = "CREATE TABLE IF NOT EXISTS mxclicfi ("
    		+ "cficodcli integer," 	//Codigo do Cliente
			+ "cfifancli text,"		//Fantasia do Cliente
			+ "cfiendcli text,"		//Endereco do Cliente
			+ "cfibaicli text,"		//Bairro do Cliente
			+ "cficidcli text,"		//Cidade do Cliente
			+ "cfiestcli text,"       //Estado do Cliente
			+ "cficepcli text,"		//CEP do Cliente
			+ "cfinomcli text,"		//Nome do Cliente
			+ "cfiemlcli text,"		//Email
			+ "cfifoncli text,"		//Fone1
			+ "cficoncli text,"		//Contato 1
			+ "cfifo2cli text,"		//Fone2
			+ "cfico2cli text,"       //Contato 2
			+ "cfiliscli integer,"
			+ "cficpgcli integer,"	//Condicao de Pgto Padrao
			+ "cfigeocli text,"		//Codigo Regiao
			+ "cfivaccli text,"		//Flag de Visitado (Visita ao Cliente)
			+ "cfine1cli text,"
			+ "cfipefcli text,"
			+ "cficrscli integer)";

    /**
     * New installs get cfildsrep from here. Older files get it from onUpgrade.
     */
    private static String CREATE_REP = "CREATE TABLE IF NOT EXISTS mxrepcfi ("
    		+ "cficodrep integer,"  //Codigo do Representante
			+ "cfildsrep real,"     //Desconto Adicional do Representante (%)
			+ "cfinomrep text)";

    private static final String CREATE_PED = "CREATE TABLE IF NOT EXISTS mxpedcfi ("
			+ "cficodped integer,"  //Codigo do Pedido
			+ "cfidteped text,"		//Data do Pedido
			+ "cfidbdped text,"
			+ "cfivalped real,"     //Valor Total do Pedido
			+ "cfiindped real,"
			+ "cficliped integer," 	//Codigo do Cliente
			+ "cfifanped text,"     //Fantasia do Cliente
			+ "cfifpgped integer,"
			+ "cficpgped integer,"  //Codigo da Condicao de Pagamento
			+ "cfiemlped text,"   
			+ "cfinnfped text,"
			+ "cfidtnped text,"
			+ "cfiob1ped text,"       //Observacao 1
			+ "cfiob2ped text,"       //Observacao 2
			+ "cfiob3ped text,"       //Observacao 3
			+ "cfiob4ped text,"       //Observacao 4
			+ "cfiob5ped text,"       //Observacao 5
			+ "cfienvped text,"   
			+ "cfistaped text,"
			+ "cfipedped integer)";//Id

    private static final String CREATE_ITE = "CREATE TABLE IF NOT EXISTS mxitecfi ("
    		+ "cfipedite integer,"  //Codigo do Pedido
			+ "cfiproite text," 		//Produto
			+ "cfiembite text,"		//Embalagem
			+ "cfiprcite real," 	//Preco Original
			+ "cfiprlite real," 	//Preco Liquido
			+ "cfiacrite real," 	//Acrescimos
			+ "cfidscite real,"		//Descontos
			+ "cfiqtdite real," 	//Quantidade
			+ "cfitriite text,"   
			+ "cfiicmite real,"
			+ "cfidesite text)";

    /**
     * Same column list as mxitecfi.
     */
    private static final String CREATE_ITETMP = "CREATE TABLE IF NOT EXISTS mxitetmp ("
    		+ "cfipedite integer,"
			+ "cfiproite text,"
			+ "cfiembite text,"
			+ "cfiprcite real,"
			+ "cfiprlite real,"
			+ "cfiacrite real,"
			+ "cfidscite real,"
			+ "cfiqtdite real,"
			+ "cfitriite text,"
			+ "cfiicmite real,"
			+ "cfidesite text)";
	
    private static final String CREATE_LIS = "CREATE TABLE IF NOT EXISTS mxliscfi ("
    		+ "cficodlis text,"		//Codigo Produto
			+ "cfideslis text,"		//Descricao Produto
			+ "cfiemblis text,"		//Embalagem
			+ "cfiestlis real," 	//Estoque
			+ "cfiprclis real," 	//Preco
			+ "cfipculis real," 	//Preco de Custo
			+ "cfipr1lis real,"
			+ "cfipr2lis real,"
			+ "cfiicmlis real,"
			+ "cfitrilis text,"
			+ "cfidsclis real,"
			+ "cfids1lis real,"
			+ "cfids2lis real,"
			+ "cfipdalis real,"
			+ "cfipd1lis real,"
			+ "cfipd2lis real,"
			+ "cfiinalis text,"
			+ "cfiqdalis integer,"
			+ "cfiqd1lis integer,"
			+ "cfiqd2lis integer,"
			+ "cfipctlis integer,"
			+ "cfifablis text)";
	
    private static final String CREATE_CPG = "CREATE TABLE IF NOT EXISTS mxcpgcfi ("
    		+ "cficodcpg integer," 	//Codigo da Condicao de Pgto
			+ "cfidescpg text,"		//Descricao da Condicao de Pgto
			+ "cfiparcpg text," 		//Prazo de Parcelas
			+ "cfiindcpg text," 	    //Indice de Reajuste
			+ "cfimincpg real," 	//Valor de Pedido Minimo
			+ "cfitaccpg real," 	//Taxa de Acrecimo
			+ "cfivfvcpg text )";
	
    private static final String CREATE_TPR = "CREATE TABLE IF NOT EXISTS mxtprcfi ("
    		+ "cficodtpr integer,"	//Codigo da Tabela de Precos
			+ "cfidestpr text,"		//Descricao da Tabela de Precos
			+ "cfidsctpr real)";	//Percentual de Desconto
    	
    private static final String CREATE_PRC = "CREATE TABLE IF NOT EXISTS mxprccfi ("
    		+ "cficodprc integer," //Codigo da Tabela de Precos
			+ "cfiproprc text," 	   //Codigo do Produto
			+ "cfidscprc real,"	   //Percentual de Desconto
			+ "cfiprcprc real)";   //Preco de Venda

    private static final String CREATE_EMB = "CREATE TABLE IF NOT EXISTS mxembcfi ("
    		+ "cficodemb integer," 	//Indice Embalagem
			+ "cfindqemb integer)";
    
	/**
	 * A null cursor factory means the default cursors are used.
	 */
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
		// Only runs when the database file does not exist yet. The seeded row survives reset,
		// because logado is never dropped.
		db.execSQL("insert into logado (status) values(0);");
	}

	public void reset(SQLiteDatabase db) {
		createTables(db);
	}

	/**
	 * Every table in the drop list loses all its rows. logado is not in the list, and CREATE TABLE
	 * IF NOT EXISTS leaves its existing table and rows untouched.
	 */
	public void createTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS mxclicfi");
		db.execSQL("DROP TABLE IF EXISTS mxliscfi");
		db.execSQL("DROP TABLE IF EXISTS mxpedcfi");
		db.execSQL("DROP TABLE IF EXISTS mxitecfi");
		db.execSQL("DROP TABLE IF EXISTS mxrepcfi");
		db.execSQL("DROP TABLE IF EXISTS mxcpgcfi");
		db.execSQL("DROP TABLE IF EXISTS mxcfgcfi");
		db.execSQL("DROP TABLE IF EXISTS mxitetmp");
		db.execSQL("DROP TABLE IF EXISTS mxtprcfi");
		db.execSQL("DROP TABLE IF EXISTS mxprccfi");
		db.execSQL("DROP TABLE IF EXISTS mxembcfi");
		db.execSQL("DROP TABLE IF EXISTS erro_download");
		
		// Drops come first so the IF NOT EXISTS creates below build fresh, empty tables instead of
		// keeping old ones.
		db.execSQL(CREATE_LOGADO);	
		db.execSQL(CREATE_CLI);
		db.execSQL(CREATE_LIS);
		db.execSQL(CREATE_PED);
		db.execSQL(CREATE_ITE);
		db.execSQL(CREATE_REP);
		db.execSQL(CREATE_CPG);
		db.execSQL(CREATE_CFG);
		db.execSQL(CREATE_TPR);
		db.execSQL(CREATE_PRC);
		db.execSQL(CREATE_EMB);
		db.execSQL(CREATE_ITETMP);
		// This statement has no IF NOT EXISTS, so it only succeeds because erro_download was
		// dropped above.
		db.execSQL("create table erro_download (erro text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This runs for any old and new version pair and is the only upgrade step. SQLite matches
		// table names without regard to case, so MXREPCFI names mxrepcfi. If the column or table
		// is missing or already present, the thrown error is discarded and the upgrade still
		// completes.
		try {
			db.execSQL("ALTER TABLE MXREPCFI ADD COLUMN cfildsrep real");
		} catch (Exception e) {
		}
	}

}

/*
 * Declares the Retrofit endpoints used to look up folios, their PDFs and status, volantes and
 * padrón único records; paths are relative to the base URL of the Retrofit instance that
 * implements it, and each method returns a Call the caller must execute or enqueue.
 */
package mx.gob.taltetra.seguimientomovil.data;

import java.util.List;

import mx.gob.taltetra.seguimientomovil.model.Folio;
import mx.gob.taltetra.seguimientomovil.model.FolioOT;
import mx.gob.taltetra.seguimientomovil.model.FolioPadronUnico;
import mx.gob.taltetra.seguimientomovil.model.FolioRPP;
import mx.gob.taltetra.seguimientomovil.model.RespuestaPdf;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SeguimientoAPI {

    /**
     * FormUrlEncoded methods send their Field values as an application/x-www-form-urlencoded body.
     */
    @FormUrlEncoded
    @POST("catastrofolioclave")
    Call<String> updateFolioClave(@Field("id_folio") int folio,
                                  @Field("folio_sic") String folioSic,
                                  @Field("folio_sic_mani") String folioSicMani,
                                  @Field("clave") String clave,
                                  @Field("opcion") int opcion);

    @FormUrlEncoded
    @POST("catastrofoliopdf")
    Call<RespuestaPdf> fetchFolioPdf(@Field("folio_sic") String folio);

    @FormUrlEncoded
    @POST("catastrofoliopdfestatus")
    Call<String> fetchFolioPdfEstatus(@Field("id_folio") int folio,
                                      @Field("folio_sic") String folioSic,
                                      @Field("folio_sic_mani") String folioSicMani,
                                      @Field("opcion") int opcion);

    /**
     * The String is sent as the raw request body, encoded by the Retrofit instance's converter
     * rather than as a form field.
     */
    @POST("otduvistatusdecu")
    Call<FolioOT> fetchFolioOt(@Body String folioOt);

    @POST("volantev2")
    Call<FolioRPP> fetchVolanteRpp(@Body String folioRpp);

    @FormUrlEncoded
    @POST("catastrofoliodetalle")
    Call<Folio> fetchFolioDetalle(@Field("valor") String folio,
                                  @Field("tipo") String tipo);

    /**
     * A GET; curp and folio go in the query string, and Retrofit leaves out either one passed as
     * null.
     */
    @GET("TramitaAgs")
    Call<List<FolioPadronUnico>> searchPadronUnico(@Query("curp") String curp,
                                                   @Query("folio") String folio);
}
